/*
 * Click handler that ends the NewInput screen. After clearing the stored pairings it closes
 * settingMenu, passes 11 to updateStatus, and finishes with a result for the activity that started
 * it.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.view.View;

import com.iflytek.pcconnector.config.RequestCodes;

/**
 * Forgets both the matched PC and the matched USB PC before returning RESULT_UNMATCH, so
 * neither pairing is kept.
 */
final class UnmatchClickListener implements View.OnClickListener
{
	final NewInput inputActivity;

	UnmatchClickListener(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		inputActivity.settings.clearMatchedPcInfo();
		inputActivity.settings.clearMatchedUsbPcInfo();
		inputActivity.settingMenu.dismiss();
		inputActivity.updateStatus(11);
		// The result has to be set before finish(), because the caller receives whatever result is
		// set when the activity finishes.
		inputActivity.setResult(RequestCodes.RESULT_UNMATCH);
		inputActivity.finish();
	}
}
