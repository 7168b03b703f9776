package com.iflytek.download;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import com.iflytek.net.callback.ResultCallback;
import com.iflytek.net.listener.EventListener;
import com.iflytek.util.FileUtils;
import com.iflytek.util.log.DebugLog;
import com.iflytek.net.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件下载
 */
public final class FileDownloader
  implements Downloader, ResultCallback
{
  /**
   * Set by reset(); onStart and onData check it between steps so a cancel takes effect at the next
   * step.
   */
  private boolean cancelled;
  private int errorCode;
  private String errorMessage;
  private String extension;
  private EventListener listener;
  private long bytesDownloaded;
  private long lastProgressTime;
  private long lastReportedBytes;
  private FileOutputStream outputStream;
  private long progressStep;
  private String saveDir;
  private boolean started;
  private String specifiedPath;
  private long startTime;
  private String tempFilePath;
  private long totalLength;
  private DownloadWorker worker;

  public FileDownloader()
  {
    this(System.currentTimeMillis());
  }

  private FileDownloader(long paramLong)
  {
    this.startTime = paramLong;
    this.errorCode = 0;
    this.worker = new DownloadWorker(this);
  }

  // file name from a Content-Disposition header value
  private static String extractFileName(String paramString)
  {
    try
    {
      Matcher localMatcher = FILENAME_PATTERN.matcher(paramString);
      if (localMatcher.find())
        return localMatcher.group(1);
    }
    catch (IllegalStateException localIllegalStateException)
    {
    }
    return null;
  }

  /**
   * Maps a MIME type to a dotted extension, such as ".html" for text/html. When none is known, the
   * fallback flag gives ".txt" for other text types and ".bin" for the rest; without it the result
   * is null.
   */
  private static String guessExtension(String paramString, boolean paramBoolean)
  {
    String str = null;
    if (paramString != null)
    {
      str = MimeTypeMap.getSingleton().getExtensionFromMimeType(paramString);
      if (str != null)
        str = "." + str;
    }
    if (str == null)
    {
      if ((paramString != null) && (paramString.toLowerCase().startsWith("text/")))
      {
        if (paramString.equalsIgnoreCase("text/html"))
          str = ".html";
        else if (paramBoolean)
          str = ".txt";
      }
      else if (paramBoolean)
        str = ".bin";
    }
    return str;
  }

  private void closeStream()
  {
    if (this.outputStream != null)
    {
      try
      {
        this.outputStream.close();
      }
      catch (IOException localIOException)
      {
      }
      this.outputStream = null;
    }
    this.tempFilePath = null;
  }

  @Override
  public final int onStart(long paramLong1, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
  {
    // Picks the file name from the Content-Disposition value, then the fifth string, then the
    // second, and opens the temp file for appending.
    if (this.cancelled)
      return -2;
    String str5 = this.saveDir;
    String str7 = null;
    if (paramString4 != null)
    {
      str7 = extractFileName(paramString4);
      if (str7 != null)
      {
        // Keeps only the part after the last '/', so "a/b/c.apk" becomes "c.apk".
        int m = 1 + str7.lastIndexOf('/');
        if (m > 0)
          str7 = str7.substring(m);
      }
    }
    String str8;
    // A decoded path is used only when it does not end in '/' and has no '?'.
    if ((str7 == null) && (paramString5 != null) && ((str8 = Uri.decode(paramString5)) != null) && (!str8.endsWith("/")) && (str8.indexOf('?') < 0))
    {
      int k = 1 + str8.lastIndexOf('/');
      if (k > 0)
        str8 = str8.substring(k);
    }
    else
    {
      str8 = str7;
    }
    if (str8 == null)
    {
      String str12 = Uri.decode(paramString2);
      if ((str12 != null) && (!str12.endsWith("/")) && (str12.indexOf('?') < 0))
      {
        int j = 1 + str12.lastIndexOf('/');
        if (j > 0)
          str8 = str12.substring(j);
      }
    }
    // Each run of characters other than letters, digits, '.', '-' and '_' becomes one '_', so "my
    // file(1).apk" becomes "my_file_1_.apk".
    String str9 = (str8 == null ? "downloadfile" : str8).replaceAll("[^a-zA-Z0-9\\.\\-_]+", "_");
    int i = str9.lastIndexOf('.');
    String str11;
    String str6;
    // No dot: the extension always comes from the MIME type, with a fallback.
    if (i < 0)
    {
      str11 = guessExtension(paramString1, true);
      str6 = str9;
    }
    else
    {
      String str10 = null;
      // The name's own extension is kept unless its MIME type differs from the reported one and
      // that type has a known extension.
      if (paramString1 != null)
      {
        String str13 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(str9.substring(1 + str9.lastIndexOf('.')));
        if ((str13 == null) || (!str13.equalsIgnoreCase(paramString1)))
          str10 = guessExtension(paramString1, false);
      }
      if (str10 == null)
        str10 = str9.substring(i);
      str11 = str10;
      str6 = str9.substring(0, i);
    }
    if (!str5.endsWith(File.separator))
      str5 = str5 + File.separator;
    String[] arrayOfString = { FileUtils.generateUniqueName(str5 + str6, str11, ".tmp"), str11 };
    // A resume path set in sendRequest is kept, so resumed data goes into the existing file.
    if (this.tempFilePath == null)
    {
      this.tempFilePath = arrayOfString[0];
      if (this.tempFilePath == null)
      {
        this.errorMessage = "file name is null";
        return 801816;
      }
      // onComplete cuts at the last '.' to drop this suffix and then appends the extension.
      this.tempFilePath = this.tempFilePath.concat(".tmp");
    }
    this.extension = arrayOfString[1];
    if (DebugLog.isEnabled())
    {
      DebugLog.log("HttpDownload", "onStart, bytesRead : " + this.bytesDownloaded + ", length : " + paramLong1);
      DebugLog.log("HttpDownload", "onStart, filename : " + this.tempFilePath + ", extension : " + this.extension);
    }
    String str2 = Environment.getExternalStorageDirectory().getAbsolutePath();
    StatFs localStatFs = new StatFs(str2);
    int n = localStatFs.getBlockSize();
    // keep 4 blocks in reserve
    long l1 = -4L + localStatFs.getAvailableBlocks();
    long l2 = n * l1;
    long l3 = paramLong1 - this.bytesDownloaded;
    if (l2 < l3)
    {
      this.errorMessage = ("availableSpace is " + l2 + ", while left size is " + l3);
      return 801802;
    }
    File localFile = new File(this.saveDir);
    if (!localFile.exists())
      localFile.mkdirs();
    if (this.cancelled)
      return -2;
    try
    {
      this.totalLength = paramLong1;
      // One percent of the length, so 5,000,000 bytes gives a step of 50,000.
      this.progressStep = (this.totalLength / 100L);
      this.lastProgressTime = SystemClock.elapsedRealtime();
      this.lastReportedBytes = 0L;
      // Append mode keeps bytes already on disk when resuming.
      this.outputStream = new FileOutputStream(this.tempFilePath, true);
      if (this.cancelled)
        return -2;
      if (this.listener != null)
        this.listener.onSuccess(paramLong1, paramString1, this.tempFilePath, paramString3, this);
      return 0;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      if (DebugLog.isEnabled())
        DebugLog.log("HttpDownload", "onStart, create file error", localFileNotFoundException);
      this.errorMessage = localFileNotFoundException.getMessage();
    }
    return 801803;
  }

  @Override
  public final int onData(byte[] paramArrayOfByte, int paramInt)
  {
    int i = 0;
    if (this.cancelled)
    {
      i = -2;
    }
    else
    {
      try
      {
        this.outputStream.write(paramArrayOfByte, 0, paramInt);
        if (this.cancelled)
        {
          i = -2;
        }
        else
        {
          this.outputStream.flush();
          if (this.cancelled)
          {
            i = -2;
          }
          else
          {
            this.bytesDownloaded += paramInt;
            // report progress at most every 1% and 40 ms
            if ((this.listener != null) && (this.bytesDownloaded - this.lastReportedBytes >= this.progressStep))
            {
              long l = SystemClock.elapsedRealtime();
              if (l - this.lastProgressTime >= 40L)
              {
                // 2,500,000 of 5,000,000 bytes gives 50.
                int j = (int)(100L * this.bytesDownloaded / this.totalLength);
                EventListener localEventListener = this.listener;
                long l2 = this.bytesDownloaded;
                localEventListener.onError(j);
                this.lastReportedBytes = this.bytesDownloaded;
                this.lastProgressTime = l;
              }
            }
          }
        }
      }
      catch (IOException localIOException)
      {
        // A write failure while storage is still mounted is reported as 801802, the out-of-space
        // code; otherwise it is reported as 801801.
        if (StorageUtils.isExternalStorageMounted())
          i = 801802;
        else
          i = 801801;
        this.errorMessage = localIOException.getMessage();
      }
    }
    return i;
  }

  @Override
  public final synchronized void reset()
  {
    // The flag is set before the worker is cancelled, so callbacks already running return -2.
    this.cancelled = true;
    this.worker.cancel();
  }

  @Override
  public final void onError(int paramInt, String paramString)
  {
    // The listener hears of the error only if not cancelled; the stream is closed in either case.
    if ((!this.cancelled) && (this.listener != null))
      this.listener.onErrorMessage(paramInt, paramString);
    closeStream();
  }

  @Override
  public final void setListener(EventListener paramEventListener)
  {
    this.listener = paramEventListener;
  }

  @Override
  public final void sendRequest(String paramString1, String paramString2, String paramString3)
  {
    if (DebugLog.isEnabled())
      DebugLog.log("HttpDownload", "currentPath : " + paramString2 + ", specifiedPath : " + paramString3 + ", url : " + paramString1);
    this.errorMessage = null;
    if (StorageUtils.isExternalStorageMounted())
    {
      long l = 0L;
      this.tempFilePath = null;
      // A current path takes priority and enables resuming; specifiedPath is set only when there
      // is none and it names a file rather than a folder.
      this.specifiedPath = null;
      if (paramString2 != null)
        paramString3 = paramString2;
      else if (!paramString3.endsWith(File.separator) && !new File(paramString3).isDirectory())
        this.specifiedPath = paramString3;
      File localFile = new File(paramString3);
      if (localFile.exists())
      {
        if (localFile.isDirectory())
        {
          this.saveDir = paramString3;
        }
        else
        {
          this.saveDir = localFile.getParentFile().getAbsolutePath();
          // resume into the existing partial file
          if (paramString2 != null)
          {
            // Resumes from the existing file's length.
            l = localFile.length();
            this.tempFilePath = paramString3;
          }
        }
      }
      else if (paramString3.endsWith(File.separator))
        this.saveDir = paramString3;
      else
        this.saveDir = paramString3.substring(0, paramString3.lastIndexOf(File.separator));
      this.started = true;
      this.bytesDownloaded = l;
      this.worker.start(paramString1, l);
    }
    else
    {
      onError(801801, null);
    }
  }

  @Override
  public final long getTimestamp()
  {
    return this.startTime;
  }

  @Override
  public final void onComplete()
  {
    String str;
    // The destination is specifiedPath, or the temp path with its suffix swapped for the
    // extension.
    if ((this.started) && (this.specifiedPath != null))
      str = this.specifiedPath;
    else
      str = this.tempFilePath.substring(0, this.tempFilePath.lastIndexOf('.')).concat(this.extension);
    File localFile = new File(str);
    // Any existing destination file is removed before the rename.
    if (localFile.exists())
      localFile.delete();
    new File(this.tempFilePath).renameTo(localFile);
    if ((!this.cancelled) && (this.listener != null))
      this.listener.onMessage(str);
    // This also clears tempFilePath, so the next onStart picks a new name.
    closeStream();
  }

  @Override
  public final int getCount()
  {
    return this.errorCode;
  }

  @Override
  public final void release()
  {
    closeStream();
  }

  @Override
  public final String getErrorMessage()
  {
    return this.errorMessage;
  }

  /**
   * Matches only a quoted, case-exact form, such as attachment; filename="a.apk", which gives
   * "a.apk".
   */
  private static final Pattern FILENAME_PATTERN = Pattern
	      .compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
}
