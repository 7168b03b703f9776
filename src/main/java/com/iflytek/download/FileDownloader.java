/*
 * Downloads a URL into a file on external storage. sendRequest works out the save folder, a resume
 * offset and an optional exact target, then starts the DownloadWorker with this object as its
 * callback. onStart picks a sanitized file name, checks free space and opens a .tmp file for
 * appending; onData appends and flushes each chunk and throttles progress; onComplete renames the
 * temp file to its final name. reset sets the cancelled flag, which each callback checks so that
 * it returns -2 or stops reporting to the listener.
 */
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
   * Set by reset; checked before and between slow steps in every callback.
   */
  private boolean cancelled;
  private int type;
  private String errorMessage;
  private String extension;
  private EventListener listener;
  /**
   * Starts at the resume offset, so the space check and progress also count bytes already on disk.
   */
  private long bytesDownloaded;
  private long lastProgressTime;
  private long lastReportedBytes;
  private FileOutputStream outputStream;
  /**
   * One percent of totalLength in bytes; the least growth between progress reports.
   */
  private long progressStep;
  private String saveDir;
  private boolean started;
  /**
   * Exact final path chosen by the caller; when null, the final name is derived from tempFilePath.
   */
  private String specifiedPath;
  private long startTime;
  /**
   * The .tmp file being written; set by sendRequest when resuming, otherwise by onStart, and
   * cleared by closeStream.
   */
  private String tempFilePath;
  private long totalLength;
  private DownloadWorker worker;

  public FileDownloader()
  {
    this(System.currentTimeMillis());
  }

  private FileDownloader(long startTime)
  {
    this.startTime = startTime;
    this.type = 0;
    this.worker = new DownloadWorker(this);
  }

  // file name from a Content-Disposition header value
  private static String extractFileName(String contentDisposition)
  {
    try
    {
      // Matches only the quoted attachment form, so attachment; filename="a.pdf" yields a.pdf
      // while inline or unquoted values yield null.
      Matcher matcher = FILENAME_PATTERN.matcher(contentDisposition);
      if (matcher.find())
        return matcher.group(1);
    }
    catch (IllegalStateException localIllegalStateException)
    {
    }
    return null;
  }

  /**
   * Returns an extension with its leading dot from the platform MIME table; unmapped types give
   * ".html" for text/html, else with fallback ".txt" for other text types and ".bin" for the rest,
   * and without fallback null.
   */
  private static String guessExtension(String mimeType, boolean fallback)
  {
    String ext = null;
    if (mimeType != null)
    {
      ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
      if (ext != null)
        ext = "." + ext;
    }
    if (ext == null)
    {
      if ((mimeType != null) && (mimeType.toLowerCase().startsWith("text/")))
      {
        if (mimeType.equalsIgnoreCase("text/html"))
          ext = ".html";
        else if (fallback)
          ext = ".txt";
      }
      else if (fallback)
        ext = ".bin";
    }
    return ext;
  }

  private void closeStream()
  {
    // Close errors are ignored; clearing tempFilePath makes the next onStart choose a fresh name.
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
  public final int onStart(long length, String mimeType, String url, String eTag, String contentDisposition, String contentLocation)
  {
    // Picks the file name from the Content-Disposition value, then the Content-Location, then the
    // url, and opens the temp file for appending.
    if (this.cancelled)
      return -2;
    String dir = this.saveDir;
    String fileName = null;
    if (contentDisposition != null)
    {
      fileName = extractFileName(contentDisposition);
      if (fileName != null)
      {
        // Strips any directory part the header name carries, so "dir/x.pdf" becomes "x.pdf".
        int start = 1 + fileName.lastIndexOf('/');
        if (start > 0)
          fileName = fileName.substring(start);
      }
    }
    String name;
    // Content-Location is used only when the header gave no name, and only if the decoded value
    // neither ends with '/' nor has a query.
    if ((fileName == null) && (contentLocation != null) && ((name = Uri.decode(contentLocation)) != null) && (!name.endsWith("/")) && (name.indexOf('?') < 0))
    {
      int start = 1 + name.lastIndexOf('/');
      if (start > 0)
        name = name.substring(start);
    }
    else
    {
      name = fileName;
    }
    // Last source is the url, under the same rules; a url with no '/' leaves name null and
    // "downloadfile" is used.
    if (name == null)
    {
      String path = Uri.decode(url);
      if ((path != null) && (!path.endsWith("/")) && (path.indexOf('?') < 0))
      {
        int start = 1 + path.lastIndexOf('/');
        if (start > 0)
          name = path.substring(start);
      }
    }
    // Runs of characters other than letters, digits, '.', '-' and '_' become one underscore, so
    // "my report (1).pdf" becomes "my_report_1_.pdf".
    String safeName = (name == null ? "downloadfile" : name).replaceAll("[^a-zA-Z0-9\\.\\-_]+", "_");
    int dot = safeName.lastIndexOf('.');
    String ext;
    String baseName;
    if (dot < 0)
    {
      ext = guessExtension(mimeType, true);
      baseName = safeName;
    }
    else
    {
      // When the name's own extension maps to a different MIME type than the server sent, a known
      // extension for the sent type wins, so "data.bin" served as image/png ends in ".png".
      String typeExt = null;
      if (mimeType != null)
      {
        String nameType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(safeName.substring(1 + safeName.lastIndexOf('.')));
        if ((nameType == null) || (!nameType.equalsIgnoreCase(mimeType)))
          typeExt = guessExtension(mimeType, false);
      }
      if (typeExt == null)
        typeExt = safeName.substring(dot);
      ext = typeExt;
      baseName = safeName.substring(0, dot);
    }
    if (!dir.endsWith(File.separator))
      dir = dir + File.separator;
    // The base path and extension go to FileUtils.generateUniqueName, and ".tmp" is then appended
    // to its result.
    String[] nameAndExt = { FileUtils.generateUniqueName(dir + baseName, ext, ".tmp"), ext };
    // A resumed download already has tempFilePath from sendRequest, so the partial file is reused
    // and only the extension is updated.
    if (this.tempFilePath == null)
    {
      this.tempFilePath = nameAndExt[0];
      if (this.tempFilePath == null)
      {
        this.errorMessage = "file name is null";
        return 801816;
      }
      this.tempFilePath = this.tempFilePath.concat(".tmp");
    }
    this.extension = nameAndExt[1];
    if (DebugLog.isEnabled())
    {
      DebugLog.log("HttpDownload", "onStart, bytesRead : " + this.bytesDownloaded + ", length : " + length);
      DebugLog.log("HttpDownload", "onStart, filename : " + this.tempFilePath + ", extension : " + this.extension);
    }
    // Free space is measured on the external storage root, not on saveDir itself.
    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
    int blockSize = stat.getBlockSize();
    // keep 4 blocks in reserve
    long freeBlocks = -4L + stat.getAvailableBlocks();
    // With 4096-byte blocks and 1000 available, 996 × 4096 = 4,079,616 bytes count as free.
    long freeSpace = blockSize * freeBlocks;
    // Bytes already on disk from a resume are not needed again.
    long remaining = length - this.bytesDownloaded;
    if (freeSpace < remaining)
    {
      this.errorMessage = ("availableSpace is " + freeSpace + ", while left size is " + remaining);
      return 801802;
    }
    File saveDirFile = new File(this.saveDir);
    // If the folder cannot be made, opening the stream below fails and 801803 is returned.
    if (!saveDirFile.exists())
      saveDirFile.mkdirs();
    if (this.cancelled)
      return -2;
    try
    {
      this.totalLength = length;
      // A 250,000-byte body gives a step of 2,500; lengths under 100 give 0, so every chunk may
      // report.
      this.progressStep = (this.totalLength / 100L);
      this.lastProgressTime = SystemClock.elapsedRealtime();
      this.lastReportedBytes = 0L;
      // Append mode keeps the bytes of a resumed partial file.
      this.outputStream = new FileOutputStream(this.tempFilePath, true);
      if (this.cancelled)
        return -2;
      if (this.listener != null)
        this.listener.onStart(length, mimeType, this.tempFilePath, eTag, this);
      return 0;
    }
    catch (FileNotFoundException e)
    {
      if (DebugLog.isEnabled())
        DebugLog.log("HttpDownload", "onStart, create file error", e);
      this.errorMessage = e.getMessage();
    }
    return 801803;
  }

  @Override
  public final int onData(byte[] data, int count)
  {
    // Needs the stream opened by a successful onStart.
    int result = 0;
    if (this.cancelled)
    {
      result = -2;
    }
    else
    {
      try
      {
        this.outputStream.write(data, 0, count);
        if (this.cancelled)
        {
          result = -2;
        }
        else
        {
          this.outputStream.flush();
          if (this.cancelled)
          {
            result = -2;
          }
          else
          {
            // Counted only after the chunk is written and flushed.
            this.bytesDownloaded += count;
            // report progress at most every 1% and 40 ms
            if ((this.listener != null) && (this.bytesDownloaded - this.lastReportedBytes >= this.progressStep))
            {
              long now = SystemClock.elapsedRealtime();
              if (now - this.lastProgressTime >= 40L)
              {
                // Multiplying before dividing keeps precision: 1,234,567 of 2,469,134 bytes gives
                // 50.
                int percent = (int)(100L * this.bytesDownloaded / this.totalLength);
                this.listener.onProgress(percent);
                this.lastReportedBytes = this.bytesDownloaded;
                this.lastProgressTime = now;
              }
            }
          }
        }
      }
      catch (IOException e)
      {
        // The error code depends on whether external storage is still mounted when the write
        // fails.
        if (StorageUtils.isExternalStorageMounted())
          result = 801802;
        else
          result = 801801;
        this.errorMessage = e.getMessage();
      }
    }
    return result;
  }

  @Override
  public final synchronized void reset()
  {
    // Sets the flag before cancelling the worker, so callbacks that still arrive return -2 or stay
    // silent.
    this.cancelled = true;
    this.worker.cancel();
  }

  @Override
  public final void onError(int errorCode, String message)
  {
    // The listener hears of errors only while not cancelled, but the stream is closed either way.
    if ((!this.cancelled) && (this.listener != null))
      this.listener.onError(errorCode, message);
    closeStream();
  }

  @Override
  public final void setListener(EventListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void sendRequest(String url, String currentPath, String path)
  {
    if (DebugLog.isEnabled())
      DebugLog.log("HttpDownload", "currentPath : " + currentPath + ", specifiedPath : " + path + ", url : " + url);
    // Clears the error left by any earlier request.
    this.errorMessage = null;
    if (StorageUtils.isExternalStorageMounted())
    {
      long offset = 0L;
      this.tempFilePath = null;
      // A current path takes priority and enables resuming; specifiedPath is set only when there
      // is none and it names a file rather than a folder.
      this.specifiedPath = null;
      // With no current path, "/sdcard/dl/report.pdf" is not a directory, so it becomes
      // specifiedPath and saveDir becomes "/sdcard/dl".
      if (currentPath != null)
        path = currentPath;
      else if (!path.endsWith(File.separator) && !new File(path).isDirectory())
        this.specifiedPath = path;
      File file = new File(path);
      if (file.exists())
      {
        if (file.isDirectory())
        {
          this.saveDir = path;
        }
        else
        {
          this.saveDir = file.getParentFile().getAbsolutePath();
          // resume into the existing partial file
          if (currentPath != null)
          {
            // The worker starts at the existing file length and onStart appends to that same file.
            offset = file.length();
            this.tempFilePath = path;
          }
        }
      }
      else if (path.endsWith(File.separator))
        this.saveDir = path;
      else
        this.saveDir = path.substring(0, path.lastIndexOf(File.separator));
      this.started = true;
      this.bytesDownloaded = offset;
      this.worker.start(url, offset);
    }
    else
    {
      // Unmounted storage is reported through onError with code 801801 and no message, and the
      // worker is not started.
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
    // Without specifiedPath the last extension is cut from the temp path and the chosen one added,
    // so "/sdcard/dl/report.tmp" with ".pdf" becomes "/sdcard/dl/report.pdf".
    String target;
    if ((this.started) && (this.specifiedPath != null))
      target = this.specifiedPath;
    else
      target = this.tempFilePath.substring(0, this.tempFilePath.lastIndexOf('.')).concat(this.extension);
    File targetFile = new File(target);
    // An existing file at the target is deleted first so the rename can take its place.
    if (targetFile.exists())
      targetFile.delete();
    new File(this.tempFilePath).renameTo(targetFile);
    if ((!this.cancelled) && (this.listener != null))
      this.listener.onFinish(target);
    // Only after the rename are the stream and temp path dropped.
    closeStream();
  }

  @Override
  public final int getType()
  {
    return this.type;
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
   * Case-sensitive; needs the literal "attachment;" prefix and a double-quoted name.
   */
  private static final Pattern FILENAME_PATTERN = Pattern
	      .compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
}
