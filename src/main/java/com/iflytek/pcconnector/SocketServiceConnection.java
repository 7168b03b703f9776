/*
 * Links MainActivity to the socket service. On connection, it stores the binder as the socket
 * client, marks the activity bound and registers a result listener. On disconnection, it only
 * clears bound. CodeInputClickListener checks bound before calling connectDevices.
 */
package com.iflytek.pcconnector;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.iflytek.pcconnector.socket.ServiceCommands;
import com.iflytek.util.log.DebugLog;

final class SocketServiceConnection implements ServiceConnection {
    final MainActivity activity;

    SocketServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.socketClient = (ServiceCommands) service;
        activity.bound = true;
        DebugLog.d(MainActivity.TAG, "socket service conn");
        // Result callbacks go to a ConnectResultListener for this activity.
        activity.socketClient.setStatusListener(new ConnectResultListener(activity));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        DebugLog.d(MainActivity.TAG, "socket service disconn");
        // socketClient keeps the old binder here. Only bound records that the service is gone.
        activity.bound = false;
    }
}
