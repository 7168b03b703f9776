package com.iflytek.pcconnector.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.download.FileDownloader;
import com.iflytek.pcconnector.download.request.DownloadRequest;

final class DownloadHandler extends Handler {

	final DownloadService service;
	
	
	public DownloadHandler(DownloadService ds, Looper looper) {
		super(looper);
		this.service = ds;
	}

	// what 0: start a download request, what 1: cancel the running download
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			DownloadRequest res = (DownloadRequest) msg.obj;
			if (res != null) {
				FileDownloader fd = new FileDownloader();
				fd.setListener(service);
				fd.sendRequest(res.getUrl(),res.getSavePath(),res.getSavePath());
			}
			break;
		case 1:
			if (service.runningDownload != null) {
				service.runningDownload.reset();
			}
			break;
		}
		super.handleMessage(msg);
	}

}
