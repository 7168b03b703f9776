/*
 * Click handler that shares NewInput's noteWindow with DismissNoteClickListener. This one builds
 * the window through initNotePopup when it is null and shows it, while the other only dismisses
 * it.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.view.Gravity;
import android.view.View;

/**
 * Shows the note window, creating it on first use.
 */
final class ShowNoteClickListener implements View.OnClickListener
{
	final NewInput inputActivity;

	ShowNoteClickListener(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		if (inputActivity.noteWindow == null)
		{
			inputActivity.initNotePopup();
		}
		// Gravity.CENTER with zero x and y offsets places the popup in the middle of the window
		// that holds the android.R.id.content view.
		inputActivity.noteWindow.showAtLocation((View) inputActivity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		inputActivity.settingMenu.dismiss();
	}
}
