/*
 * SocketService.onBind hands this binder to clients. It implements both command interfaces by
 * writing the service's package-private fields directly and starting worker threads.
 * connectDevices or listen sets up the link, startReceiving begins the read loop, and disconnect
 * stops that loop and closes the socket.
 */
package com.iflytek.pcconnector.socket;

import android.os.Binder;

import com.iflytek.pcconnector.message.PcInfo;
import com.iflytek.util.log.DebugLog;

import java.util.ArrayList;

final class ServiceBinder extends Binder implements ServiceCommands, ConnectionCommands {
	
	final SocketService service;

	ServiceBinder(SocketService service) {
		this.service = service;
	}

	@Override
	public final void disconnect() {
		service.running = false;
		service.connected = false;
		if (service.socket != null) {
			service.socket.close();
		}
	}

	@Override
	public final void listen(int port) {
		service.listen(port);
		// state 1 marks listening mode; connectDevices sets 0.
		service.state = 1;
	}

	@Override
	public final void setStatusListener(StatusListener listener) {
		service.statusListener = listener;
	}

	@Override
	public final void setDataListener(DataListener listener) {
		service.dataListener = listener;
	}

	@Override
	public final void sendData(String str) {
		if (service.socket != null) {
			service.socket.writeLine(str);
			DebugLog.log(SocketService.TAG, "send data:" + str);
		}
	}

	@Override
	public final void connectDevices(ArrayList devices, int connectType) {
		// The counters are reset before any thread starts, because every ConnectRunnable reads
		// them. An empty list starts no threads, so no status is reported.
		service.connectType = connectType;
		service.deviceCount = devices.size();
		service.failCount = 0;
		service.connected = false;
		// Every element must be a PcInfo, or the cast throws ClassCastException.
		for (PcInfo pcInfo : (ArrayList<PcInfo>) devices) {
			new Thread(new ConnectRunnable(service, pcInfo.getHost(), pcInfo.getPort())).start();
		}

		service.state = 0;
	}
	
	@Override
	public final void startReceiving() {
		service.running = true;
		service.receiveThread = new Thread(new ReceiveRunnable(service));
		// As a daemon, the receive thread does not keep the process's JVM alive.
		service.receiveThread.setDaemon(true);
		service.receiveThread.start();
	}

	@Override
	public final boolean isConnected() {
		return service.connected && service.socket != null;
	}

}
