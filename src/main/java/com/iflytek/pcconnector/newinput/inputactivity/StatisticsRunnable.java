/*
 * Builds device information from the application context and sends it as JSON in a type-12 control
 * message, the same type SendNoteClickListener uses for notes.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import com.iflytek.pcconnector.message.DeviceInfo;
import com.iflytek.util.log.DebugLog;

final class StatisticsRunnable implements Runnable
{
	final NewInput inputActivity;

	StatisticsRunnable(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final void run()
	{
		DebugLog.log(NewInput.TAG, "send statistic");
		DeviceInfo deviceInfo = new DeviceInfo(inputActivity.getApplicationContext());
		inputActivity.sendControlMessage(12, deviceInfo.toJson());
	}
}
