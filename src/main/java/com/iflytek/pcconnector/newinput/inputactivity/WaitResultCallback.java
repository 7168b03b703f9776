/*
 * Called by the wait popup's handler after it dismisses the popup because no result came within
 * the wait timeout.
 */
package com.iflytek.pcconnector.newinput.inputactivity;

public interface WaitResultCallback
{
	public abstract void onWaitTimeout();
}
