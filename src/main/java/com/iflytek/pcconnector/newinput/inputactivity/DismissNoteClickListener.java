/*
 * Click handler that closes NewInput's noteWindow. It is paired with ShowNoteClickListener, which
 * is the one that builds and shows that popup.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.view.View;

final class DismissNoteClickListener implements View.OnClickListener
{
	final NewInput inputActivity;

	DismissNoteClickListener(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		// noteWindow must already exist, because this listener never creates it.
		inputActivity.noteWindow.dismiss();
	}
}
