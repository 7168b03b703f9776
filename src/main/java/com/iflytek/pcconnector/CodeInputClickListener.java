/*
 * Handles a confirmed code from the code-entry popup. An invalid code gets a toast and an emptied
 * field. A valid code, when Wi-Fi is up and the socket service is bound, is turned into candidate
 * PCs from the phone's IP address and passed to the socket client. The result comes back through
 * ConnectStateHandler.
 */
package com.iflytek.pcconnector;

import android.view.View;

import com.iflytek.pcconnector.connect.WaitToast;
import com.iflytek.pcconnector.message.PcInfo;
import com.iflytek.pcconnector.util.Base36Utils;
import com.iflytek.util.log.DebugLog;

import java.util.ArrayList;

final class CodeInputClickListener implements View.OnClickListener {
    final MainActivity activity;

    CodeInputClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String code = activity.inputCodeView.getText().toString();
        // The code is saved before validation, so lastCode keeps even a rejected entry.
        activity.lastCode = code;
        if (!Base36Utils.isValidTokens(code)) {
            activity.showToast(activity.getString(R.string.inut_code_illegal),
                    activity.toastOffset);
            activity.inputCodeView.setText("");
        } else {
            MainActivity.clearConnecting(activity);
            activity.inputCodePopup.dismiss();
            // The length check keeps an empty code out of parseIpCodes whatever isValidTokens
            // returns for it. Without Wi-Fi, the popup is already closed and nothing further
            // happens.
            if (activity.wifiHelper.isWifiConnected() && code.length() > 0) {
                ArrayList<PcInfo> pcs = MainActivity.parseIpCodes(activity.wifiHelper.getWifiInfo()
                        .getIpAddress(), code);
                // bound is set by SocketServiceConnection. Until the service connects, a valid
                // code is dropped without feedback.
                if (activity.bound) {
                    DebugLog.d(MainActivity.TAG, "input code init socket");
                    if (activity.waitToast == null) {
                        activity.waitToast = new WaitToast(activity);
                    }
                    if (!activity.stopped) {
                        // The toast is lifted by a quarter of the screen: a screenHeight of 1920
                        // gives an offset of -480. While the activity is stopped it is not shown,
                        // but the connect still goes ahead.
                        activity.waitToast.show(-(int) (activity.screenHeight / 4.0F));
                    }
                    activity.socketClient.connectDevices(pcs, 0);
                }
            }
        }
    }
}
