/*
 * Stores the bound DownloadService's binder into ServiceDownloader on connect and clears it on
 * disconnect, so downloads are refused until bound again.
 */
package com.iflytek.pcconnector.connect;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class DownloadServiceConnection implements ServiceConnection {

	final ServiceDownloader owner;
	
	DownloadServiceConnection(ServiceDownloader owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName cn, IBinder service) {
		owner.binder = (com.iflytek.pcconnector.download.api.Downloader) service;
		// Passes the owner's callbacks to the service so its progress events reach them.
		owner.binder.setListener(owner.listener);
	}

	@Override
	public final void onServiceDisconnected(ComponentName cn) {
		owner.binder = null;
	}
}
