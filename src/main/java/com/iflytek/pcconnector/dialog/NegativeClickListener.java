/*
 * Cancel handler for MicNamePopup: it closes the popup without calling its TextListener.
 */
package com.iflytek.pcconnector.dialog;

import android.view.View;

final class NegativeClickListener implements View.OnClickListener {

	final MicNamePopup owner;
	
	NegativeClickListener(MicNamePopup owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.popup.dismiss();
	}
}
