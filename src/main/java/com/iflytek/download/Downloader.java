package com.iflytek.download;

/**
 * onStart and onData return 0 to go on, -2 after a cancel, and otherwise an error code.
 */
public abstract interface Downloader
{
  public abstract String getErrorMessage();

  public abstract int onData(byte[] paramArrayOfByte, int paramInt);

  public abstract void onError(int paramInt, String paramString);

  public abstract int onStart(long paramLong, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5);

  public abstract void onComplete();

  public abstract void release();
}
