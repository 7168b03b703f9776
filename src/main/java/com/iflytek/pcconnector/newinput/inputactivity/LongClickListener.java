/*
 * Cancels the delayed handler messages 3 and 4 that TouchListener queues on touch-down, so a long
 * press does not let them fire.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.view.View;

final class LongClickListener implements View.OnLongClickListener
{
	final NewInput inputActivity;

	LongClickListener(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		inputActivity.handler.removeMessages(3);
		inputActivity.handler.removeMessages(4);
		return false;// 如果需要继续执行单击事件就为false
	}
}
