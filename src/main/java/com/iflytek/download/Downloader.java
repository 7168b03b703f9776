/*
 * Callbacks for receiving one download: onStart with the response headers, onData per chunk, then
 * onComplete or onError; implementations here return 0 on success.
 */
package com.iflytek.download;

public abstract interface Downloader
{
  public abstract String getErrorMessage();

  public abstract int onData(byte[] data, int count);

  public abstract void onError(int errorCode, String message);

  public abstract int onStart(long length, String mimeType, String url, String eTag, String contentDisposition, String contentLocation);

  public abstract void onComplete();

  public abstract void release();
}
