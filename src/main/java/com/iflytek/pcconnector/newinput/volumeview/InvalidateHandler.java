/*
 * Redraws the VolumeView on this handler's thread whenever any message arrives; the message
 * contents are ignored.
 */
package com.iflytek.pcconnector.newinput.volumeview;

import android.os.Handler;
import android.os.Message;

final class InvalidateHandler extends Handler {
	final VolumeView volumeView;

	InvalidateHandler(VolumeView view) {
		this.volumeView = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		this.volumeView.invalidate();
		super.handleMessage(msg);
	}
}
