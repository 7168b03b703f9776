/*
 * Runs queued download work on the service's background looper. Message 0 starts a FileDownloader
 * for a DownloadRequest, and message 1 resets the download the service last reported as started.
 */
package com.iflytek.pcconnector.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.download.FileDownloader;
import com.iflytek.pcconnector.download.request.DownloadRequest;

final class DownloadHandler extends Handler {

	final DownloadService service;
	
	
	public DownloadHandler(DownloadService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	// what 0: start a download request, what 1: cancel the running download
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			DownloadRequest request = (DownloadRequest) msg.obj;
			if (request != null) {
				FileDownloader downloader = new FileDownloader();
				// The service receives this downloader's start, progress, error and finish events.
				downloader.setListener(service);
				downloader.sendRequest(request.getUrl(),request.getSavePath(),request.getSavePath());
			}
			break;
		case 1:
			// This is set only when a download reports its start, so a cancel sent before then
			// does nothing.
			if (service.runningDownload != null) {
				service.runningDownload.reset();
			}
			break;
		}
		super.handleMessage(msg);
	}

}
