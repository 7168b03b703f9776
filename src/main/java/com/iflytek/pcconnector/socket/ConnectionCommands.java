/*
 * Operations on an established link: sending lines, starting the receive loop, setting the data
 * callback and closing.
 */
package com.iflytek.pcconnector.socket;

public interface ConnectionCommands {
	
	public void disconnect();
	
	public void setDataListener(DataListener listener);
	
	public void sendData(String str);
	
	public void startReceiving();
	
	public boolean isConnected();
	
}
