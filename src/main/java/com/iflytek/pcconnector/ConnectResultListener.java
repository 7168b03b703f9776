/*
 * Receives the connection status, hides the waiting toast, and forwards the outcome to
 * connectStateHandler as message 0 (connected), 1 (error) or 2 (connected but different); any
 * other status sends nothing. On a connection it also stores the last code through micStore.
 */
package com.iflytek.pcconnector;

import com.iflytek.pcconnector.socket.StatusListener;
import com.iflytek.util.log.DebugLog;

/**
 * 初始化结果监听
 *
 */
final class ConnectResultListener implements StatusListener {
    
    final MainActivity activity;
    
    ConnectResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStatus(final int result) {
        if (activity.waitToast != null) {
            activity.waitToast.dismiss();
        }
        
        DebugLog.d(MainActivity.TAG, "on init result:" + result);
        if (result == STATE_CONNECTED) {
            activity.connectStateHandler.sendEmptyMessage(0);
            // Mode 0 saves through setMatchedPcInfo and every other mode through
            // setMatchedUsbPcInfo. The "code:" or "fcode:" prefix follows isFcode, so code 1234 in
            // mode 0 with isFcode false is saved as "code:1234".
            if (activity.lastCode != null) {
                if (activity.mode == 0) {
                    if (!activity.isFcode) {
                        activity.micStore.setMatchedPcInfo("code:" + activity.lastCode);
                    } else {
                        activity.micStore.setMatchedPcInfo("fcode:" + activity.lastCode);
                    }
                } else {
                    if (!activity.isFcode) {
                        activity.micStore.setMatchedUsbPcInfo("code:" + activity.lastCode);
                    } else {
                        activity.micStore.setMatchedUsbPcInfo("fcode:" + activity.lastCode);
                    }
                }
            }
        } else if (result == STATE_ERROR) {
            activity.connectStateHandler.sendEmptyMessage(1);
        } else if (result == STATE_CONNECTED_BUT_DIFFERENT) {
            activity.connectStateHandler.sendEmptyMessage(2);
        }
        // Cleared for every status, so a later connection without a new code saves nothing.
        activity.lastCode = null;
    }
}
