package com.iflytek.pcconnector.newinput.inputactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.config.RequestCodes;

/**
 * 收到stop input activity 广播的时候关闭本界面.
 */
public class PcStopActivityReceiver extends BroadcastReceiver
{

	final NewInput inputActivity;

	public PcStopActivityReceiver(NewInput activity)
	{
		inputActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{

		// The toast appears only when a stop reason is given. The screen always closes, with
		// control type 1 and the RESULT_DISCONNECTED result.
		String msg = intent.getStringExtra("stopreason");

		if (msg != null)
		{
			inputActivity.showToast(msg
							+ ","
							+ inputActivity.getString(R.string.stop_input_should_reconnect),
					inputActivity.popupOffsetY);
		}
		inputActivity.sendControlMessage(1, null);
		inputActivity.setResult(RequestCodes.RESULT_DISCONNECTED);
		inputActivity.finish();
	}
}
