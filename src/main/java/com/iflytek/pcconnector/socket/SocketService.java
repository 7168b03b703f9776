/*
 * An Android service holding the shared connection state that ServiceBinder and the accept,
 * connect and receive runnables read and write directly. Clients bind to get a ServiceBinder, and
 * the worker threads fill in socket, connected and the fail counters. Only ConnectRunnable
 * synchronizes on lock; destroying the service stops the receive loop and closes any socket.
 */
package com.iflytek.pcconnector.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.iflytek.pcconnector.connect.SettingsStore;

public class SocketService extends Service {
	
	static final String TAG = SocketService.class.getSimpleName();
	/**
	 * ConnectRunnable threads take this lock to claim the socket and to count failures.
	 */
	Object lock = new Object();
	
	StatusListener statusListener;
	DataListener dataListener;

	int deviceCount;
	int failCount;
	boolean connected;
	int state;
	boolean running;
	private ServiceBinder binder;
	Thread receiveThread;
	int connectType;
	SettingsStore settings;
	
	SocketConnection socket = null;
	
	public final void listen(int port) {
		new Thread(new AcceptRunnable(this, port)).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public void onCreate() {
		// The binder is built once here, so every client that binds gets the same instance.
		this.binder = new ServiceBinder(this);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Clearing running ends the receive loop after its current read, and closing the socket
		// makes a blocked read return.
		running = false;
		if (socket != null) {
			socket.close();
		}
		
		super.onDestroy();
	}

}
