package com.iflytek.pcconnector.download.api;

/**
 * Starts a download to a save path and returns its id, which cancel takes.
 */
public interface Downloader {
    public abstract long download(String url, String savePath);

    public abstract void cancel(long taskId);

    public abstract void setListener(DownloadListener listener);
}
