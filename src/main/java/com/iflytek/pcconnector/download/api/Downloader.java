package com.iflytek.pcconnector.download.api;

/**
 * Starts a download into a folder and returns a long, which has the same type as the id taken by
 * cancel.
 */
public interface Downloader {
    public abstract long download(String url, String saveFolder);

    public abstract void cancel(long taskId);

    public abstract void setListener(DownloadListener listener);
}
