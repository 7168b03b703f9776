/*
 * Wraps each raw string from the socket client in a ServerReply and hands it to the activity's
 * handleCommand; NewInputServiceConnection installs it before receiving starts.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

import com.iflytek.pcconnector.message.ServerReply;
import com.iflytek.pcconnector.socket.DataListener;

final class SocketMessageCallback implements DataListener
{
	final NewInput inputActivity;

	SocketMessageCallback(NewInput activity)
	{
		super();
		inputActivity = activity;
	}

	@Override
	public final void onData(String message)
	{
		ServerReply serverReply = new ServerReply(message);
		inputActivity.handleCommand(serverReply);
	}
}
