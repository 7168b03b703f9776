package com.iflytek.pcconnector.dialog;

import android.view.View;

final class NegativeClickListener implements View.OnClickListener {

	final MicNamePopup owner;
	
	NegativeClickListener(MicNamePopup sm) {
		this.owner = sm;
	}

	@Override
	public final void onClick(View v) {
		owner.popup.dismiss();
	}
}
