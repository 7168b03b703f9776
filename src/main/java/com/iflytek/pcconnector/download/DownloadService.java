/*
 * Hosts file downloads on a background HandlerThread and relays their events to one
 * DownloadListener. Clients bind to get a DownloadBinder, whose calls post messages to a
 * DownloadHandler on that thread. FileDownloader events come back through this class and go to the
 * listener. The callback from the start event is kept so a later cancel can reset it.
 */
package com.iflytek.pcconnector.download;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;

import com.iflytek.net.callback.ResultCallback;
import com.iflytek.net.listener.EventListener;
import com.iflytek.pcconnector.download.api.DownloadListener;
import com.iflytek.util.log.DebugLog;

public class DownloadService extends Service implements EventListener {
	
	private static final String TAG = DownloadService.class.getSimpleName();

	
	long startTime;
	private DownloadBinder binder;
	DownloadHandler handler ;
	/**
	 * Set through the binder, and it must be set before a download reports events, because the
	 * callbacks use it without a check.
	 */
	DownloadListener listener;
	ResultCallback runningDownload;
	boolean finished;
	
	@Override
	public final void onProgress(int progress) {
			DebugLog.log(TAG,"on progress:"+progress);
			listener.reportProgress(progress);
	}

	@Override
	public final void onError(int errorCode, String message) {
			DebugLog.log(TAG,"onerror:"+errorCode+" : "+message);
			listener.reportErrorDetail(errorCode, message);		
	}

	@Override
	public final void onStart(long length, String mimeType, String newPath,String eTag, ResultCallback callback) {
			this.runningDownload = callback;
			StringBuilder builder = new StringBuilder();
			builder.append("length:" + length);
			builder.append("mimeType:" + mimeType);
			builder.append("newPath:" + newPath);
			builder.append("eTag:" + eTag);
			DebugLog.log(TAG,"start download :"+builder.toString());		
	}

	@Override
	public final void onFinish(String filePath) {
			DebugLog.log(TAG,"on finish:"+filePath);
			listener.reportFinished(filePath);
	}
	
	
	@Override
	public IBinder onBind(Intent arg) {
		// One binder per service instance, handed to every client that binds.
		if(binder==null){
			binder = new DownloadBinder(this);
		}
		return binder;
	}

	@Override
	public void onCreate() {

		HandlerThread handlerThread = new HandlerThread("download_handler_thread");
		handlerThread.start();
		handler = new DownloadHandler(this,handlerThread.getLooper());
		
	}

	@Override
	public void onDestroy() {
		// Quitting stops the handler thread, and any messages still queued are dropped.
		handler.getLooper().quit();
		super.onDestroy();
	}
}
