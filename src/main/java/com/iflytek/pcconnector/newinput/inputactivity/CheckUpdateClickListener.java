/*
 * Settings-menu entry of NewInput that closes the menu and then starts the activity's version
 * check.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.view.View;

final class CheckUpdateClickListener implements View.OnClickListener
{
	final NewInput inputActivity;

	CheckUpdateClickListener(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		// The menu is closed first so the dialog does not open over it.
		inputActivity.settingMenu.dismiss();
		inputActivity.checkVersionUpdate();
	}

}
