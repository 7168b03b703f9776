/*
 * Tries one PC address on its own thread; connectDevices starts one of these per device, all at
 * once. Under service.lock, the first thread to connect claims service.socket, sends a match
 * request with this device's stored check code and waits up to three seconds for the reply.
 * Threads that connect later find connected set and close their sockets. Failed connects are
 * counted under the same lock, and an error is reported only when every device has failed.
 */
package com.iflytek.pcconnector.socket;

import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.pcconnector.message.ConnectRequest;
import com.iflytek.pcconnector.message.ConnectResponse;
import com.iflytek.pcconnector.message.RematchRequest;
import com.iflytek.util.log.DebugLog;

import java.security.SecureRandom;

final class ConnectRunnable implements Runnable {
	
	String host;
	int port;
	final SocketService service;

	public ConnectRunnable(SocketService service, String host, int port) {
		this.service = service;
		this.host = host;
		this.port = port;
	}

	/**
	 * Returns false without sending when there is no socket, or when connectType is neither 0 nor
	 * 1; otherwise the reply decides. Once a check code has been generated and saved, later runs
	 * reuse it.
	 */
	private static boolean matchPc(SocketService service) {
		
		if (service.socket == null) {
			DebugLog.d("socket service", "socket null,not match");
			return false;
		}

		boolean matched = true;
		
		if (service.settings == null) {
			service.settings = SettingsStore.getInstance(service.getApplicationContext());
		}
		
		String pcCheckCode = service.settings.getMatchedPcCheckCode();
		
		if (pcCheckCode == null) {
			// 15 random lowercase letters as this device's check code
			SecureRandom random = new SecureRandom();
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < 15; i++) {
				int cur = random.nextInt(25) + 97;
				buf.append((char)cur);
			}
			
			pcCheckCode = buf.toString();
			service.settings.setMatchedPcCheckCode(pcCheckCode);
		}
		
		String matchData = null;
		// connectType 0 sends a RematchRequest and 1 sends a ConnectRequest.
		if (service.connectType == 0) {
			matchData = new RematchRequest(pcCheckCode).toJson();
		} else if (service.connectType == 1) {
			matchData = new ConnectRequest(pcCheckCode).toJson();
		}

		if (matchData == null) {
			DebugLog.d("socket service", "send match data null");
			return false;
		} else {
			
			DebugLog.d("socket service", "send match data");
			service.socket.writeLine(matchData);

			// A timed-out or failed read makes readLine return null, which counts as no match. The
			// timeout is then reset to 0, meaning no limit, so later reads on this socket block
			// until data arrives.
			final int timeout = 3 * 1000;
			service.socket.setTimeout(timeout);
			String reply = service.socket.readLine();
			service.socket.setTimeout(0);
			
			if (reply == null) {
				DebugLog.d("match response", "null");
				
				matched = false;
			} else {
				DebugLog.d("match response", reply);

				ConnectResponse response = new ConnectResponse(reply);
				matched = response.isConnectable();
			}
		}
		
		return matched;
	}

	@Override
	public final void run() {
		
		SocketConnection socket = new SocketConnection();
		boolean result = socket.connect(host, port);
		if (result) {
			// The lock is held through matching, so no other thread can claim the socket or count
			// a failure until this one has set connected.
			synchronized (service.lock) {
				if (service.connected) {
					socket.close();
					return;
				} else {
					service.socket = socket;
				}
				DebugLog.d("socket service", "socketConnect success");
				
				boolean matchResult = matchPc(service);
				if (!matchResult) {
					DebugLog.d("socket service", "cannot connect,not match");
					socket.close();
					// connected is set even on a mismatch so that threads connecting later close
					// their sockets instead of claiming.
					service.connected = true;
					// push the count past the device count so no later failure reports an error
					service.failCount = service.deviceCount + 1;
					service.statusListener.onStatus(StatusListener.STATE_CONNECTED_BUT_DIFFERENT);
					return;
				} else {
					service.statusListener.onStatus(StatusListener.STATE_CONNECTED);
					service.connected = true;
					return;
				}
			}
			
		} else {
			synchronized (service.lock) {
				// Only the failure that brings the count exactly to deviceCount reports an error;
				// with 3 devices, that is the third failure.
				++service.failCount;
				if (service.failCount == service.deviceCount) {
					DebugLog.d("socket service", "connect fail");
					service.statusListener.onStatus(StatusListener.STATE_ERROR);
				}
			}
		}
	}
}
