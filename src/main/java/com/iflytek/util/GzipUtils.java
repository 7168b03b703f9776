/*
 * Compresses and decompresses whole byte arrays with gzip in memory. Both methods return null when
 * the stream work fails and close their streams in every case.
 */
package com.iflytek.util;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils
{
  public static byte[] compress(byte[] data)
  {
    ByteArrayOutputStream byteArrayOutputStream = null;
    GZIPOutputStream gzipOutputStream = null;
    byte[] result = null;
    try {
      int len = data.length;
      byteArrayOutputStream = new ByteArrayOutputStream(len);
      gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
      gzipOutputStream.write(data, 0, len);
      // finish writes the remaining deflated data and the gzip trailer, so the byte array is
      // complete before toByteArray.
      gzipOutputStream.finish();

      // Build.VERSION.SDK is parsed as an integer; flush is skipped when it equals 19, and a
      // non-numeric value leaves result null through the NumberFormatException handler.
      if (Integer.parseInt(Build.VERSION.SDK) != 19)
      {
        gzipOutputStream.flush();
      }

      result = byteArrayOutputStream.toByteArray();
    }
    catch (IOException e)
    {
      if (gzipOutputStream != null)
        try {
          gzipOutputStream.close();
        }
        catch (IOException ignored)
        {
        }
      if (byteArrayOutputStream != null) try {
          byteArrayOutputStream.close();
        }
        catch (IOException ignored)
        {
        }
    }
    catch (NumberFormatException e)
    {
      if (gzipOutputStream != null)
        try {
          gzipOutputStream.close();
        }
        catch (IOException ignored)
        {
        }
      if (byteArrayOutputStream != null) try {
          byteArrayOutputStream.close();
        }
        catch (IOException ignored)
        {
        }
    }
    finally
    {
      if (gzipOutputStream != null)
        try {
          gzipOutputStream.close();
        }
        catch (IOException ignored)
        {
        }
      if (byteArrayOutputStream != null) try {
          byteArrayOutputStream.close();
        }
        catch (IOException ignored)
        {
        }
    }
    return result;
  }

  public static byte[] decompress(byte[] data) {
    byte[] result = null;
    ByteArrayInputStream byteIn = null;
    GZIPInputStream gzipIn = null;
    // Each buffer holds five times the input size; e.g. a 1000-byte input gives 5000-byte buffers
    // read 1000 bytes at a time.
    int cap = data.length * 5;
    byte[] large = new byte[cap];
    try {
      byteIn = new ByteArrayInputStream(data);
      gzipIn = new GZIPInputStream(byteIn);
      // full buffers and their filled lengths
      ArrayList largeQueue = new ArrayList();
      ArrayList sizeQueue = new ArrayList();

      int bSize = 1024;
      // For inputs of 204 bytes or fewer the cap is below 1024, so each read asks for the whole
      // cap.
      int readSize = Math.min(bSize, cap);
      int pos = 0;
      int total = 0;
      while (true) {
        int n = gzipIn.read(large, pos, readSize);

        if (n == -1) break;
        pos += n;
        total += n;

        // Once less than one read fits, the buffer is set aside with its fill level and a fresh
        // one is started; with cap 5000 this happens when pos passes 4000.
        if (cap - pos < readSize) {
          largeQueue.add(large);
          sizeQueue.add(Integer.valueOf(pos));
          large = new byte[cap];
          pos = 0;
        }
      }

      // With a single buffer the result is just its filled prefix; otherwise the stored buffers
      // are joined in order, followed by the filled part of the current one.
      if (largeQueue.isEmpty()) {
        result = new byte[pos];
        System.arraycopy(large, 0, result, 0, pos);
      } else {
        result = new byte[total];

        int queueSize = largeQueue.size();
        int dpos = 0;
        for (int i = 0; i < queueSize; i++) {
          byte[] chunk = (byte[])largeQueue.get(i);
          int size = ((Integer)sizeQueue.get(i)).intValue();
          System.arraycopy(chunk, 0, result, dpos, size);
          dpos = dpos + size;
        }

        System.arraycopy(large, 0, result, dpos, pos);
      }
    } catch (IOException e) {
    }
    finally {
      if (byteIn != null)
        try {
          byteIn.close();
        }
        catch (IOException ignored)
        {
        }
      if (gzipIn != null) try {
          gzipIn.close();
        }
        catch (IOException ignored)
        {
        }
    }

    // Null if the gzip header or data is invalid or truncated, since the IOException leaves result
    // unset.
    return result;
  }
}
