package com.iflytek.pcconnector;

import com.iflytek.pcconnector.socket.StatusListener;
import com.iflytek.util.log.DebugLog;

/**
 * 初始化结果监听
 *
 */
final class InitResultListener implements StatusListener {
    
    final MainActivity activity;
    
    private InitResultListener(MainActivity activity) {
        this.activity = activity;
    }

    InitResultListener(MainActivity activity, byte marker) {
        this(activity);
    }

    @Override
    public final void onStatus(final int result) {
        if (activity.reconnectHelper != null) {
            activity.reconnectHelper.dismiss();
        }
        
        DebugLog.d(MainActivity.TAG, "on init result:" + result);
        if (result == 0) {
            activity.messageHandler.sendEmptyMessage(0);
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
        } else if (result == 1) {
            activity.messageHandler.sendEmptyMessage(1);
        } else if (result == 2) {
            activity.messageHandler.sendEmptyMessage(2);
        }
        activity.lastCode = null;
    }
}
