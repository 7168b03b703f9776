package com.iflytek.pcconnector.socket;

import android.content.Intent;

import com.iflytek.pcconnector.R;
import com.iflytek.util.log.DebugLog;

final class ReceiveRunnable implements Runnable {
	final SocketService service;

	ReceiveRunnable(SocketService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// The loop ends when running is cleared or the socket is gone. A null read on a live link
		// just tries again; after disconnect has cleared running, it reports nothing.
		while (service.running && service.socket != null) {
			String msg = this.service.socket.readLine();
			if (msg == null && service.running && service.socket.checkConnection()) {

				Intent intent = new Intent("com.iflytek.stopusbmodeinputactivity");
				intent.putExtra("stopreason", service.getString(R.string.pc_disconnect_or_network_bad));
				service.sendBroadcast(intent);
				service.running = false;
			}

			if (msg != null) {
				DebugLog.d("receiver str", msg);
				// "#" is a heartbeat and is echoed back
				if (msg.equals("#")) {
					if (service.socket != null) {
						service.socket.writeLine("#");
					}
				} else {
					// dataListener must be set before startReceiving.
					service.dataListener.onData(msg);
				}
			}

		}

	}

}
