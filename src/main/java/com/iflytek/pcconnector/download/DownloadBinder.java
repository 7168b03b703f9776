/*
 * Gives bound clients a Downloader whose calls post messages to the service's handler thread.
 * Because of this, download and cancel return at once and the work runs on that thread.
 */
package com.iflytek.pcconnector.download;

import android.os.Binder;
import android.os.Message;

import com.iflytek.pcconnector.download.api.Downloader;
import com.iflytek.pcconnector.download.api.DownloadListener;
import com.iflytek.pcconnector.download.request.DownloadRequest;

final class DownloadBinder extends Binder implements Downloader {

	final DownloadService service;
	
	DownloadBinder(DownloadService service) {
		this.service = service;
	}

	@Override
	public final long download(String urlPath, String savedFilePath) {
		// The id is the current time in milliseconds, so two requests made in the same millisecond
		// share an id.
		long downloadId = java.lang.System.currentTimeMillis();
		DownloadRequest request = new DownloadRequest(urlPath, savedFilePath, downloadId);
		Message msg = service.handler.obtainMessage(0, request);
		msg.sendToTarget();
		service.startTime = downloadId;
		service.finished = true;
		return downloadId;
	}

	@Override
	public final void cancel(long downloadId) {
		// The handler resets the service's current download and does not read this id.
		Message msg = service.handler.obtainMessage(1, Long.valueOf(downloadId));
		msg.sendToTarget();
	}

	@Override
	public final void setListener(DownloadListener listener) {
		service.listener = listener;
	}

}
