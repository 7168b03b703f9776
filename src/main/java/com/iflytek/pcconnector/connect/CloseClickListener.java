/*
 * Close button of UpdateDialog: it dismisses the dialog first, then passes the dialog's update URL
 * to the close callback if one is set.
 */
package com.iflytek.pcconnector.connect;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	final UpdateDialog owner;
	
	CloseClickListener(UpdateDialog ud) {
		this.owner = ud;
	}

	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
		if (owner.closeCallback != null) {
			owner.closeCallback.onComplete(owner.updateUrl);
		}
	}
}
