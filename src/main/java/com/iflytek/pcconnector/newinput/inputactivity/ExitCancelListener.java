/*
 * Cancel button of the Back-key exit popup: it only dismisses the popup and leaves the activity
 * and connection running.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.view.View;

final class ExitCancelListener implements View.OnClickListener
{
	final NewInput inputActivity;

	ExitCancelListener(NewInput activity)
	{
		inputActivity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		inputActivity.exitWindow.dismiss();
	}
}
