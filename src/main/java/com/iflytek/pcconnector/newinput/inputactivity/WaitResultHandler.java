package com.iflytek.pcconnector.newinput.inputactivity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 is the 5-second timeout, which dismisses the popup and notifies the callback. Message
 * 1 only dismisses it.
 */
final class WaitResultHandler extends Handler
{
	final WaitResultPopup owner;

	WaitResultHandler(WaitResultPopup popup)
	{
		super();
		owner = popup;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 0:
			// Timed out waiting for a result
			owner.popupWindow.dismiss();
			// setCallback must have been called before the timeout fires.
			owner.callback.onWaitTimeout();
			break;

		case 1:
			// Minimum display time has passed
			owner.popupWindow.dismiss();
			break;
		}
		super.handleMessage(msg);
	}
}
