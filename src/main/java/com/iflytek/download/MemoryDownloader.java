package com.iflytek.download;

import com.iflytek.net.callback.DataCallback;
import com.iflytek.net.callback.ProxyConfig;
import com.iflytek.net.listener.DataListener;

import org.apache.http.auth.Credentials;

/**
 * 内存缓冲
 */
public final class MemoryDownloader
  implements Downloader, DataCallback
{
  private boolean cancelled;
  private byte[] buffer;
  private int offset;
  private int errorCode;
  private String errorMessage;
  private DataListener listener;
  private long startTime;
  private DownloadWorker worker;

  public MemoryDownloader()
  {
    this(System.currentTimeMillis(), 0, null);
  }

  public MemoryDownloader(ProxyConfig paramProxyConfig)
  {
    // getCount returns 4 for this constructor and 0 for the other.
    this(System.currentTimeMillis(), 4, paramProxyConfig);
  }

  private MemoryDownloader(long paramLong, int paramInt, ProxyConfig paramProxyConfig)
  {
    this.startTime = paramLong;
    this.errorCode = paramInt;
    if (paramProxyConfig != null)
    {
      this.worker = new DownloadWorker(this);
      this.worker.setProxy(paramProxyConfig.getProxy());
      this.worker.setCredentials((Credentials) paramProxyConfig.getCredentials());
    }
    else
    {
      this.worker = new DownloadWorker(this);
    }
  }

  @Override
  public final int onStart(long paramLong1, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
  {
    int i = 0;
    // The buffer is sized to the content length, which must be between 1 and Integer.MAX_VALUE. A
    // failed allocation, an oversized length and a missing length all give 801703.
    if ((paramLong1 > 0L) && (paramLong1 <= Integer.MAX_VALUE))
    {
      try
      {
        this.buffer = new byte[(int)paramLong1];
        this.offset = 0;
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        this.buffer = null;
        this.errorMessage = "http content length is too large";
        i = 801703;
      }
    }
    else if (paramLong1 > 0L)
    {
      this.errorMessage = "http content length is too large";
      i = 801703;
    }
    else
    {
      this.errorMessage = "http content length is not positive";
      i = 801703;
    }
    return i;
  }

  @Override
  public final int onData(byte[] paramArrayOfByte, int paramInt)
  {
    int i = 0;
    if (this.cancelled)
    {
      i = -2;
    }
    else if (this.buffer != null)
    {
      // Rejects a chunk that would pass the buffer end, so a 100-byte buffer at offset 90 takes at
      // most 10 bytes.
      if ((paramArrayOfByte == null) || (paramInt < 0) || (paramInt > paramArrayOfByte.length) || (paramInt > this.buffer.length - this.offset))
      {
        this.errorMessage = "http content exceeds content length";
        return 801703;
      }
      System.arraycopy(paramArrayOfByte, 0, this.buffer, this.offset, paramInt);
      this.offset = (paramInt + this.offset);
    }
    else
    {
      // The buffer is null after a failed onStart or after release().
      this.errorMessage = "http content length is not positive";
      i = 801703;
    }
    return i;
  }

  @Override
  public final synchronized void reset()
  {
    this.cancelled = true;
    this.worker.cancel();
  }

  @Override
  public final void onError(int paramInt, String paramString)
  {
    if ((!this.cancelled) && (this.listener != null))
      this.listener.onSuccess(this);
  }

  @Override
  public final void setListener(DataListener paramDataListener)
  {
    this.listener = paramDataListener;
  }

  @Override
  public final void sendData(String paramString, byte[] paramArrayOfByte)
  {
    // Clears a previous reset so the instance can be reused.
    this.cancelled = false;
    this.worker.start(paramString, paramArrayOfByte);
  }

  @Override
  public final long getTimestamp()
  {
    return this.startTime;
  }

  @Override
  public final void onComplete()
  {
    if ((!this.cancelled) && (this.listener != null) && (this.buffer != null))
      this.listener.onData(this.buffer, this);
  }

  @Override
  public final int getCount()
  {
    return this.errorCode;
  }

  @Override
  public final void release()
  {
    // Later onData calls then return 801703 until a new onStart runs.
    this.buffer = null;
  }

  @Override
  public final String getErrorMessage()
  {
    return this.errorMessage;
  }
}
