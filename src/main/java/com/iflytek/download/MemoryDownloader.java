/*
 * Collects a whole HTTP response into one byte array sized from its content length and hands it to
 * a DataListener. sendData clears any earlier cancel and starts the DownloadWorker with a url and
 * body; onStart allocates the array, onData copies each chunk in order, onComplete delivers the
 * array and onError reports failure. An optional proxy configuration is passed to the worker at
 * construction.
 */
package com.iflytek.download;

import com.iflytek.net.callback.DataCallback;
import com.iflytek.net.callback.ProxyConfig;
import com.iflytek.net.listener.DataListener;

/**
 * 内存缓冲
 */
public final class MemoryDownloader
  implements Downloader, DataCallback
{
  private boolean cancelled;
  /**
   * Exactly the declared content length; null until onStart succeeds or after release.
   */
  private byte[] buffer;
  /**
   * Next write position in buffer; the count of bytes received so far.
   */
  private int offset;
  private int type;
  private String errorMessage;
  private DataListener listener;
  private long startTime;
  private DownloadWorker worker;

  public MemoryDownloader()
  {
    this(System.currentTimeMillis(), 0, null);
  }

  public MemoryDownloader(ProxyConfig proxyConfig)
  {
    // getType returns 4 for this constructor and 0 for the other.
    this(System.currentTimeMillis(), 4, proxyConfig);
  }

  private MemoryDownloader(long startTime, int type, ProxyConfig proxyConfig)
  {
    this.startTime = startTime;
    this.type = type;
    // Proxy and credentials are set on the worker before any request can start.
    if (proxyConfig != null)
    {
      this.worker = new DownloadWorker(this);
      this.worker.setProxy(proxyConfig.getProxy());
      this.worker.setCredentials(proxyConfig.getCredentials());
    }
    else
    {
      this.worker = new DownloadWorker(this);
    }
  }

  @Override
  public final int onStart(long length, String mimeType, String url, String eTag, String contentDisposition, String contentLocation)
  {
    int result = 0;
    // Only lengths from 1 to Integer.MAX_VALUE are held; a response with unknown or zero length is
    // refused with 801703.
    if ((length > 0L) && (length <= Integer.MAX_VALUE))
    {
      try
      {
        this.buffer = new byte[(int)length];
        this.offset = 0;
      }
      catch (OutOfMemoryError e)
      {
        // A failed allocation is turned into error 801703 rather than propagating.
        this.buffer = null;
        this.errorMessage = "http content length is too large";
        result = 801703;
      }
    }
    else if (length > 0L)
    {
      this.errorMessage = "http content length is too large";
      result = 801703;
    }
    else
    {
      this.errorMessage = "http content length is not positive";
      result = 801703;
    }
    return result;
  }

  @Override
  public final int onData(byte[] data, int count)
  {
    int result = 0;
    if (this.cancelled)
    {
      result = -2;
    }
    else if (this.buffer != null)
    {
      // A chunk that would overflow is refused: with 1000 bytes allocated, offset 900 and count
      // 200, 801703 is returned.
      if ((data == null) || (count < 0) || (count > data.length) || (count > this.buffer.length - this.offset))
      {
        this.errorMessage = "http content exceeds content length";
        return 801703;
      }
      System.arraycopy(data, 0, this.buffer, this.offset, count);
      this.offset = (count + this.offset);
    }
    else
    {
      this.errorMessage = "http content length is not positive";
      result = 801703;
    }
    return result;
  }

  @Override
  public final synchronized void reset()
  {
    this.cancelled = true;
    this.worker.cancel();
  }

  @Override
  public final void onError(int errorCode, String message)
  {
    // The code and message are not passed on; the listener gets this instance and can read
    // getErrorMessage.
    if ((!this.cancelled) && (this.listener != null))
      this.listener.onFailure(this);
  }

  @Override
  public final void setListener(DataListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void sendData(String url, byte[] body)
  {
    // Clearing the flag lets an instance be used again after reset.
    this.cancelled = false;
    this.worker.start(url, body);
  }

  @Override
  public final long getTimestamp()
  {
    return this.startTime;
  }

  @Override
  public final void onComplete()
  {
    // Delivers the whole array, whose length is the declared content length rather than offset.
    if ((!this.cancelled) && (this.listener != null) && (this.buffer != null))
      this.listener.onData(this.buffer, this);
  }

  @Override
  public final int getType()
  {
    return this.type;
  }

  @Override
  public final void release()
  {
    // After release, onData finds no buffer and reports error 801703.
    this.buffer = null;
  }

  @Override
  public final String getErrorMessage()
  {
    return this.errorMessage;
  }
}
