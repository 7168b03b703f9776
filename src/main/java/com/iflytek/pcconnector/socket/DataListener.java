/*
 * Callback for each non-heartbeat line the receive loop reads from the socket.
 */
package com.iflytek.pcconnector.socket;

public interface DataListener {
	
	public void onData(String jsonText);
	
}
