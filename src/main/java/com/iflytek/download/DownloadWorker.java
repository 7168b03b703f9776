/*
 * Carries out one HTTP transfer per start call on a new thread and reports each stage to the
 * Downloader, whose return codes steer it: 0 continues and any other value stops. The cancelled
 * flag and the live connection are volatile because cancel runs on another thread; the transfer
 * thread checks the flag before each callback, and cancel disconnects the connection to break a
 * blocked call. A result of -2 marks a cancel, the two ERROR_ codes mark failures found by the
 * worker, and any other nonzero code comes from the Downloader itself.
 */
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
  /**
   * Connect and read timeouts in milliseconds, 20 seconds each.
   */
  private static final int TIMEOUT = 20000;

  private final Downloader downloader;
  /**
   * The proxy and credentials are read when the transfer thread runs, so set them before calling
   * start.
   */
  private HttpHost proxy;
  private Credentials credentials;
  private volatile boolean cancelled;
  private volatile HttpURLConnection connection;

  DownloadWorker(Downloader downloader)
  {
    this.downloader = downloader;
  }

  public final void setProxy(HttpHost proxy)
  {
    this.proxy = proxy;
  }

  public final void setCredentials(Credentials credentials)
  {
    this.credentials = credentials;
  }

  /**
   * GET, resuming at the given byte offset when it is positive.
   */
  public final void start(String url, long offset)
  {
    startThread(url, offset, null);
  }

  /**
   * POST of the given body.
   */
  public final void start(String url, byte[] body)
  {
    startThread(url, 0L, body);
  }

  public final void cancel()
  {
    this.cancelled = true;
    HttpURLConnection connection = this.connection;
    // unblocks a connect or read in progress
    if (connection != null)
      connection.disconnect();
  }

  private void startThread(final String url, final long offset, final byte[] body)
  {
    // Reset before the thread starts so that a cancel from an earlier transfer does not stop this
    // one; a cancel made after this line applies.
    this.cancelled = false;
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        transfer(url, offset, body);
      }
    }, "DownloadWorker").start();
  }

  private void transfer(String url, long offset, byte[] body)
  {
    int result;
    String errorMessage = null;
    HttpURLConnection connection = null;
    try
    {
      URL address = new URL(url);
      // A proxy with no port (a negative value) falls back to port 80.
      if (this.proxy == null)
        connection = (HttpURLConnection) address.openConnection();
      else
        connection = (HttpURLConnection) address.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.proxy.getHostName(), this.proxy.getPort() < 0 ? 80 : this.proxy.getPort())));
      // Published before any connect happens, so cancel can disconnect the connection while
      // connect is still blocking.
      this.connection = connection;
      connection.setConnectTimeout(TIMEOUT);
      connection.setReadTimeout(TIMEOUT);
      // the downloaders need the real content length, so no transparent gzip
      connection.setRequestProperty("Accept-Encoding", "identity");
      // Basic authentication: the user name and password are joined by a colon, encoded as UTF-8
      // and then as single-line Base64 (NO_WRAP).
      if (this.credentials != null)
        connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.encodeToString((this.credentials.getUserPrincipal().getName() + ":" + this.credentials.getPassword()).getBytes("utf-8"), Base64.NO_WRAP));
      if (body != null)
      {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The fixed length lets the body stream out without buffering and sets Content-Length to
        // body.length.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
      }
      else if (offset > 0L)
      {
        // Range is sent only for a GET with a positive offset; for example, offset 1000 sends
        // "bytes=1000-".
        connection.setRequestProperty("Range", "bytes=" + offset + "-");
      }
      int status = connection.getResponseCode();
      // Any status outside 200..299 ends the transfer before onStart and before the body is read.
      if ((status < 200) || (status >= 300))
      {
        result = ERROR_HTTP_STATUS;
        errorMessage = "http status code is " + status;
      }
      else
      {
        // onStart takes the whole length: a partial answer (206) adds the bytes already had.
        long length = connection.getContentLength();
        // For example, offset 1000 with a 206 of 500 bytes reports 1500. An unknown length (-1)
        // stays -1, and a 200 answer leaves the length as sent.
        if ((status == HttpURLConnection.HTTP_PARTIAL) && (length >= 0L))
          length += offset;
        String mimeType = connection.getContentType();
        // Parameters are dropped, so "text/html; charset=utf-8" becomes "text/html".
        if ((mimeType != null) && (mimeType.indexOf(';') >= 0))
          mimeType = mimeType.substring(0, mimeType.indexOf(';')).trim();
        // length, MIME type, url, ETag, Content-Disposition, Content-Location
        result = this.cancelled ? -2 : this.downloader.onStart(length, mimeType, url, connection.getHeaderField("ETag"), connection.getHeaderField("Content-Disposition"), connection.getHeaderField("Content-Location"));
        if (result == 0)
        {
          InputStream in = connection.getInputStream();
          byte[] buffer = new byte[8192];
          int count;
          // Stops at end of stream, on a nonzero onData result or on cancel. The buffer is reused,
          // and only its first count bytes are valid for each call.
          while ((result == 0) && ((count = in.read(buffer)) != -1))
            result = this.cancelled ? -2 : this.downloader.onData(buffer, count);
          in.close();
        }
        // The Downloader supplies the message for any nonzero result in the 2xx path, including a
        // cancel (-2).
        if (result != 0)
          errorMessage = this.downloader.getErrorMessage();
      }
    }
    catch (Exception e)
    {
      // a cancel makes the blocked connect or read fail
      result = this.cancelled ? -2 : ERROR_NETWORK;
      errorMessage = e.toString();
    }
    // Runs on every path, success or failure, so a later cancel finds no connection to close.
    if (connection != null)
      connection.disconnect();
    this.connection = null;
    if (result == 0)
      this.downloader.onComplete();
    else
      this.downloader.onError(result, errorMessage);
    // release comes after the final onComplete or onError call.
    this.downloader.release();
  }
}
