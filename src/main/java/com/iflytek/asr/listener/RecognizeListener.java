/*
 * Callbacks the recognition thread fires for begin and end of speech, result chunks flagged last,
 * errors and upload results.
 */
package com.iflytek.asr.listener;

public abstract interface RecognizeListener
{
  public abstract void onBeginOfSpeech();

  public abstract void onEndOfSpeech();

  public abstract void onErrorCode(int code);

  public abstract void onUploadResult(String result);

  public abstract void onResult(byte[] data, boolean isLast);

  public abstract void onErrorBeforeResult(int errorCode);
}
