/*
 * On touch-down it sets the prepare status and re-queues handler message 4 at 100 ms and message 3
 * at 2500 ms, replacing any pending ones. On every touch event it compares the touch's y with the
 * volume view's visible rect. When y lies outside that rect vertically, it simulates a volume-view
 * tap.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener
{
	final NewInput inputActivity;

	TouchListener(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			inputActivity.updateStatus(inputActivity.statusPrepare);
			inputActivity.handler.removeMessages(4);
			inputActivity.handler.removeMessages(3);
			inputActivity.handler.sendEmptyMessageDelayed(4, 100L);
			inputActivity.handler.sendEmptyMessageDelayed(3, 2500L);
		}
		inputActivity.volumeView.getLocalVisibleRect(inputActivity.touchRect);
		// The bounds are strict: with top 0 and bottom 200, y = 200 counts as outside and triggers
		// the tap.
		if (!(event.getY() > inputActivity.touchRect.top && event.getY() < inputActivity.touchRect.bottom))
			inputActivity.simulateVolumeTap();
		// Returning false lets the view still run its own click and long-click handling.
		return false;
	}
}
