package com.iflytek.net.listener;

import com.iflytek.net.callback.ResultCallback;

/**
 * Follows one download: onStart (with the session that runs it), onProgress in percent, then onFinish
 * with the saved file's path or onError.
 */
public abstract interface EventListener
{
  public abstract void onProgress(int percent);

  public abstract void onFinish(String path);

  public abstract void onStart(long length, String mimeType, String path, String eTag, ResultCallback callback);

  public abstract void onError(int errorCode, String message);
}
