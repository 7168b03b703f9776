/*
 * Click handler for one settings-menu entry that works through its NewInput's fields. It relies on
 * initRenameDialog to set renameDialog, reads titleText at click time, and dismisses settingMenu
 * once the dialog is shown.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.view.View;

/**
 * Opens the rename dialog, created on first use, filled with the current title.
 */
final class RenameClickListener implements View.OnClickListener
{
	final NewInput inputActivity;

	RenameClickListener(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		// The show call below depends on initRenameDialog having assigned renameDialog.
		if (inputActivity.renameDialog == null)
		{
			inputActivity.initRenameDialog();
		}
		inputActivity.renameDialog.show(inputActivity.titleText.getText().toString());
		inputActivity.settingMenu.dismiss();
	}
}
