package com.iflytek.pcconnector.download.api;

/**
 * Receives errors as an int code, optionally with a detail string, plus plain status text.
 */
public interface DownloadListener {
    void reportError(int n);

    void reportErrorDetail(int n, String str);

    void reportText(String str);
}
