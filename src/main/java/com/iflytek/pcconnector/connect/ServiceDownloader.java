/*
 * Drives app updates through a bound DownloadService. Construction starts an asynchronous bind,
 * and DownloadServiceConnection fills in the binder later. checkUpdate builds an UpdateChecker on
 * first use and reports through the shared callbacks. downloadFile empties the target folder and
 * asks the service to fetch the file to a fixed APK path. Progress, errors and completion come
 * back on the same callbacks object.
 */
package com.iflytek.pcconnector.connect;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;

import com.iflytek.update.info.DeviceInfo;
import com.iflytek.update.request.UpdateChecker;
import com.iflytek.pcconnector.connect.callback.DownloadCallbacks;
import com.iflytek.pcconnector.connect.callback.UpdateDownloader;
import com.iflytek.pcconnector.download.DownloadService;

import java.io.File;

public final class ServiceDownloader implements UpdateDownloader {

	private static final String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "Pcconnector";
	private static final String apkPath = baseDir + File.separator + "pcconnector.apk";
	
	private UpdateChecker updateChecker;
	/**
	 * Null until the service connects, and null again after a disconnect; it is package-visible so
	 * the connection can set it.
	 */
	com.iflytek.pcconnector.download.api.Downloader binder;
	DownloadCallbacks listener;
	private long taskId;
	
	public ServiceDownloader(final DownloadCallbacks listener, final Context context){
		this.listener = listener;
		ServiceConnection conn = new DownloadServiceConnection(this);
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public final long checkUpdate(final Context context){
		
		if (null == updateChecker) {
			DeviceInfo deviceInfo = new DeviceInfo(context, "01010000");
			deviceInfo.setAppId("YOUR_APP_ID");
			updateChecker = new UpdateChecker("http://updates.example/ossp/do.aspx",
				deviceInfo, listener );
		}
		
		return 	updateChecker.checkUpdate();
	}
	
	@Override
	public final long downloadFile(final String url){
		
		// Until the bind completes there is no service to call, so -1 means nothing was started.
		if (null == binder) {
			return -1;
		}

		// Clear out previously downloaded files before starting a new download
		final File dir = new File(baseDir);
		// Only plain files are deleted; subdirectories inside the folder are left as they are.
		if (!dir.exists()) {
			dir.mkdirs();
		} else if (dir.isFile()) {
			dir.delete();
		} else if (dir.isDirectory()) {
			final File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (final File file : files) {
					if (!file.isDirectory()) {
						file.delete();
					}
				}
			}
		}

		// The returned id comes from the service and is the value cancelDownload expects.
		taskId = binder.download(url, apkPath);
		return taskId;
	}
	
	@Override
	public final void cancelDownload(final long id){
		if (binder != null) {
			binder.cancel(id);
		}
	}
}
