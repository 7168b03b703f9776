/*
 * Waits on its own thread for one incoming connection on the port, up to three seconds. On success
 * it publishes the socket to the service, marks it connected and reports connected; otherwise it
 * reports an error.
 */
package com.iflytek.pcconnector.socket;

final class AcceptRunnable implements Runnable {

	int port;
	final SocketService service;

	public AcceptRunnable(SocketService service, int port) {
		this.service = service;
		this.port = port;
	}

	@Override
	public final void run() {
		
		SocketConnection socket = new SocketConnection();
		boolean result = socket.listen(port);

		if (result) {
			service.socket = socket;
			service.connected = true;
			service.statusListener.onStatus(StatusListener.STATE_CONNECTED);
		} else {
			service.statusListener.onStatus(StatusListener.STATE_ERROR);
		}
	}

}
