package com.iflytek.pcconnector.connect;

import android.view.View;

final class WaitDismissListener implements View.OnClickListener {

	final UpdateDialog owner;
	
	WaitDismissListener(UpdateDialog ud) {
		this.owner = ud;
	}

	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
		if (owner.downloadTask != null) {
			owner.downloadTask.onComplete(owner.updateUrl);
		}
	}
}
