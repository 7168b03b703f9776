/*
 * Links the input activity to the socket service. On connect it stores the binder as the
 * ConnectionCommands client and ends the process if the socket is not connected. Otherwise it
 * installs the message callback, sends a rename request and one-time statistics, and then starts
 * receiving. On disconnect it clears the bound flag, tells the user, sets the disconnected result
 * and finishes the activity.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;

import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.config.RequestCodes;
import com.iflytek.pcconnector.message.RenameRequest;
import com.iflytek.pcconnector.socket.ConnectionCommands;
import com.iflytek.util.log.DebugLog;

final class NewInputServiceConnection implements ServiceConnection
{
	final NewInput inputActivity;
	
	NewInputServiceConnection(NewInput activity) 
	{
		super();
		this.inputActivity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) 
	{
		// The service's binder must implement ConnectionCommands, or this cast throws.
		inputActivity.socketClient = (ConnectionCommands) service;

		inputActivity.serviceBound = true;

		if(!inputActivity.socketClient.isConnected())
		{
			// The toast is queued before the process is killed.
			inputActivity.showToast(inputActivity.getString(R.string.network_not_connect), inputActivity.popupOffsetY);
			Process.killProcess(Process.myPid());
		}

		// set message callback
		inputActivity.socketClient.setDataListener(new SocketMessageCallback(inputActivity));

		// The data listener is installed before startReceiving at the end, so incoming messages
		// already have a handler.
		inputActivity.updateStatus(0);

		// Both rename fields take the current title text.
		RenameRequest renameRequest = new RenameRequest(inputActivity.titleText.getText().toString(), inputActivity.titleText
				.getText().toString());
		inputActivity.sendControlMessage(10, renameRequest.toJson());

		// The flag is set right after the call, so later connections skip statistics regardless of
		// how that send turns out.
		if (!inputActivity.settings.isSendStatisticInfo())
		{
			inputActivity.sendStatisticsInBackground();
			inputActivity.settings.setSendStatisticFlag();
		}

		inputActivity.socketClient.startReceiving();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) 
	{
		inputActivity.serviceBound = false;
		DebugLog.d(NewInput.TAG, "socket service disconnect");
		inputActivity.showToast(inputActivity.getString(R.string.stop_input_should_reconnect_network_disconnect),
				inputActivity.popupOffsetY);
		inputActivity.updateStatus(1);
		inputActivity.setResult(RequestCodes.RESULT_DISCONNECTED);
		inputActivity.finish();
	}
}
