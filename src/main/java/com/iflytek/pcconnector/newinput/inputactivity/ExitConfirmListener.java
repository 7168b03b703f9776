/*
 * Confirm button of the Back-key exit popup: it dismisses the popup, sends control type 1, returns
 * RESULT_EXIT to the caller and finishes the activity.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.view.View;

import com.iflytek.pcconnector.config.RequestCodes;

final class ExitConfirmListener implements View.OnClickListener
{
	final NewInput inputActivity;

	ExitConfirmListener(NewInput activity)
	{
		inputActivity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		inputActivity.exitWindow.dismiss();
		inputActivity.sendControlMessage(1, null);
		inputActivity.setResult(RequestCodes.RESULT_EXIT);
		inputActivity.finish();
	}
}
