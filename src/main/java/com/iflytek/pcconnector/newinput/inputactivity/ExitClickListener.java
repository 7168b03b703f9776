package com.iflytek.pcconnector.newinput.inputactivity;

import android.view.View;

import com.iflytek.pcconnector.config.RequestCodes;

/**
 * Forgets both the matched PC and the matched USB PC before returning RESULT_CLOSE_COMPUTER, so
 * neither pairing is kept.
 */
final class ExitClickListener implements View.OnClickListener
{
	final NewInput inputActivity;

	ExitClickListener(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		inputActivity.inputManager.clearMatchedPcInfo();
		inputActivity.inputManager.clearMatchedUsbPcInfo();
		inputActivity.settingMenu.dismiss();
		inputActivity.updateStatus(11);
		inputActivity.setResult(RequestCodes.RESULT_UNMATCH);
		inputActivity.finish();
	}
}
