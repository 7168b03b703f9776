/*
 * Joins the update-result and download-progress callbacks so one object can serve
 * ServiceDownloader.
 */
package com.iflytek.pcconnector.connect.callback;

import com.iflytek.pcconnector.download.api.DownloadListener;

public interface DownloadCallbacks extends ResultCallback, DownloadListener {

}
