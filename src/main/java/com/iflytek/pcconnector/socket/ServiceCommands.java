/*
 * Commands for setting up a link: connecting to a list of PCs or listening on a port, reporting
 * status and disconnecting.
 */
package com.iflytek.pcconnector.socket;

import java.util.ArrayList;

public interface ServiceCommands {
	
	public void disconnect();
	
	public void listen(int port);
	
	public void setStatusListener(StatusListener listener);
	
	public void connectDevices(ArrayList devices, int connectType);
	
}
