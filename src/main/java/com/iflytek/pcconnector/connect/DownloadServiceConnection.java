package com.iflytek.pcconnector.connect;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class DownloadServiceConnection implements ServiceConnection {

	final ServiceDownloader owner;
	
	DownloadServiceConnection(ServiceDownloader sd) {
		this.owner = sd;
	}

	@Override
	public final void onServiceConnected(ComponentName cn, IBinder inbinder) {
		owner.binder = (com.iflytek.pcconnector.download.api.Downloader) inbinder;
		owner.binder.setListener(owner.listener);
	}

	@Override
	public final void onServiceDisconnected(ComponentName cn) {
		owner.binder = null;
	}
}
