/*
 * Receives PcmRecorder's audio data, voice start and silence timeout events.
 */
package com.iflytek.audio;

public abstract interface RecordCallback
{
  public abstract void onAudioData(byte[] data, int length);

  public abstract void onVoiceStart();

  public abstract void onSilenceTimeout();
}
