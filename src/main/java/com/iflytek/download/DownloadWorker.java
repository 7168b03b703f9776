package com.iflytek.download;

import android.util.Base64;

import org.apache.http.HttpHost;
import org.apache.http.auth.Credentials;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * HTTP传输
 *
 * Runs one GET (from an offset, with a Range header) or one POST on its own thread and feeds the
 * Downloader: onStart, then onData for each chunk, then onComplete; or onError on any failure,
 * cancel included; release at the end. Without a given proxy the system proxy setting applies.
 */
final class DownloadWorker
{
  /** Connection or read failure. */
  private static final int ERROR_NETWORK = 801701;
  /** The server answered a status other than 2xx. */
  private static final int ERROR_HTTP_STATUS = 801702;
  private static final int TIMEOUT = 20000;

  private final Downloader downloader;
  private HttpHost proxy;
  private Credentials credentials;
  private volatile boolean cancelled;
  private volatile HttpURLConnection connection;

  DownloadWorker(Downloader paramDownloader)
  {
    this.downloader = paramDownloader;
  }

  public final void setProxy(HttpHost paramHttpHost)
  {
    this.proxy = paramHttpHost;
  }

  public final void setCredentials(Credentials paramCredentials)
  {
    this.credentials = paramCredentials;
  }

  /**
   * GET, resuming at the given byte offset when it is positive.
   */
  public final void start(String paramString, long paramLong)
  {
    startThread(paramString, paramLong, null);
  }

  /**
   * POST of the given body.
   */
  public final void start(String paramString, byte[] paramArrayOfByte)
  {
    startThread(paramString, 0L, paramArrayOfByte);
  }

  public final void cancel()
  {
    this.cancelled = true;
    HttpURLConnection localHttpURLConnection = this.connection;
    // unblocks a connect or read in progress
    if (localHttpURLConnection != null)
      localHttpURLConnection.disconnect();
  }

  private void startThread(final String paramString, final long paramLong, final byte[] paramArrayOfByte)
  {
    this.cancelled = false;
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        transfer(paramString, paramLong, paramArrayOfByte);
      }
    }, "DownloadWorker").start();
  }

  private void transfer(String paramString, long paramLong, byte[] paramArrayOfByte)
  {
    int i;
    String str = null;
    HttpURLConnection localHttpURLConnection = null;
    try
    {
      URL localURL = new URL(paramString);
      if (this.proxy == null)
        localHttpURLConnection = (HttpURLConnection) localURL.openConnection();
      else
        localHttpURLConnection = (HttpURLConnection) localURL.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.proxy.getHostName(), this.proxy.getPort() < 0 ? 80 : this.proxy.getPort())));
      this.connection = localHttpURLConnection;
      localHttpURLConnection.setConnectTimeout(TIMEOUT);
      localHttpURLConnection.setReadTimeout(TIMEOUT);
      // the downloaders need the real content length, so no transparent gzip
      localHttpURLConnection.setRequestProperty("Accept-Encoding", "identity");
      if (this.credentials != null)
        localHttpURLConnection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.encodeToString((this.credentials.getUserPrincipal().getName() + ":" + this.credentials.getPassword()).getBytes("utf-8"), Base64.NO_WRAP));
      if (paramArrayOfByte != null)
      {
        localHttpURLConnection.setRequestMethod("POST");
        localHttpURLConnection.setDoOutput(true);
        localHttpURLConnection.setFixedLengthStreamingMode(paramArrayOfByte.length);
        OutputStream localOutputStream = localHttpURLConnection.getOutputStream();
        localOutputStream.write(paramArrayOfByte);
        localOutputStream.close();
      }
      else if (paramLong > 0L)
      {
        localHttpURLConnection.setRequestProperty("Range", "bytes=" + paramLong + "-");
      }
      int j = localHttpURLConnection.getResponseCode();
      if ((j < 200) || (j >= 300))
      {
        i = ERROR_HTTP_STATUS;
        str = "http status code is " + j;
      }
      else
      {
        // onStart takes the whole length: a partial answer (206) adds the bytes already had.
        long l = localHttpURLConnection.getContentLength();
        if ((j == 206) && (l >= 0L))
          l += paramLong;
        String str1 = localHttpURLConnection.getContentType();
        if ((str1 != null) && (str1.indexOf(';') >= 0))
          str1 = str1.substring(0, str1.indexOf(';')).trim();
        // length, MIME type, url, ETag, Content-Disposition, Content-Location
        i = this.cancelled ? -2 : this.downloader.onStart(l, str1, paramString, localHttpURLConnection.getHeaderField("ETag"), localHttpURLConnection.getHeaderField("Content-Disposition"), localHttpURLConnection.getHeaderField("Content-Location"));
        if (i == 0)
        {
          InputStream localInputStream = localHttpURLConnection.getInputStream();
          byte[] arrayOfByte = new byte[8192];
          int k;
          while ((i == 0) && ((k = localInputStream.read(arrayOfByte)) != -1))
            i = this.cancelled ? -2 : this.downloader.onData(arrayOfByte, k);
          localInputStream.close();
        }
        if (i != 0)
          str = this.downloader.getErrorMessage();
      }
    }
    catch (Exception localException)
    {
      // a cancel makes the blocked connect or read fail
      i = this.cancelled ? -2 : ERROR_NETWORK;
      str = localException.toString();
    }
    if (localHttpURLConnection != null)
      localHttpURLConnection.disconnect();
    this.connection = null;
    if (i == 0)
      this.downloader.onComplete();
    else
      this.downloader.onError(i, str);
    this.downloader.release();
  }
}
