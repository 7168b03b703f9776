/*
 * Receives connection outcomes as one of the three state codes below.
 */
package com.iflytek.pcconnector.socket;

public interface StatusListener {
	
	static final int STATE_CONNECTED = 0;
	static final int STATE_ERROR = 1;
	static final int STATE_CONNECTED_BUT_DIFFERENT = 2;
	
	public void onStatus(int state);
}
