package com.iflytek.pcconnector.download.api;

/**
 * Receives a download's progress in percent, its errors as a code with a detail string, and the
 * saved file's path once it has finished.
 */
public interface DownloadListener {
    void reportProgress(int progress);

    void reportErrorDetail(int errorCode, String message);

    void reportFinished(String filePath);
}
