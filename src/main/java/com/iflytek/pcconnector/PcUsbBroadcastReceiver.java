/*
 * Receives the external USB broadcast and opens MainActivity in mode 1. Only the expected
 * broadcast action, carrying the expected action extra, is acted on. A valid code extra is stored
 * as the matched USB PC info first. The activity is launched even when the code is missing or
 * invalid.
 */
package com.iflytek.pcconnector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.pcconnector.util.Base36Utils;

public class PcUsbBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("com.iflytek.pcusbbroadcast")) {
            String action = intent.getStringExtra("action");
            if (action != null && action.equals("com.iflytek.usbconnect")) {
                String code = intent.getStringExtra("code");
                if (code != null && Base36Utils.isValidTokens(code)) {
                    // getInstance runs first so the store has the application context before the
                    // static setter is used.
                    SettingsStore.getInstance(context
                            .getApplicationContext());
                    SettingsStore.setMatchedUsbPcInfo("code:" + code);
                }
                // 启动main
                Intent toMain = new Intent();
                toMain.setClass(context, MainActivity.class);

                // NEW_TASK is required because a receiver's context is not an activity. CLEAR_TOP
                // brings an existing MainActivity forward rather than stacking another.
                toMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                toMain.putExtra("mode", 1);
                context.startActivity(toMain);
            }

        }
    }

}
