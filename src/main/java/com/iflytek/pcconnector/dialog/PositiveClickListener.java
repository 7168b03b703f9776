/*
 * Confirm handler for MicNamePopup that reports the entered name and then closes the popup.
 */
package com.iflytek.pcconnector.dialog;

import android.view.View;

final class PositiveClickListener implements View.OnClickListener {

	final MicNamePopup owner;
	
	PositiveClickListener(MicNamePopup owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		if (null != owner.listener) {
			final String value = owner.nameInput.getText().toString();
			// A name equal to the one shown when the popup opened is not reported.
			if (!value.equals(owner.currentName)) {
				owner.listener.onTextEntered(value);
			}
		}
		owner.popup.dismiss();
	}
}
