/*
 * Advances from the guide screen to MainActivity, always with mode 1. When the guide holds a valid
 * code, it is first saved as the matched USB PC info with a "code:" prefix. The guide then
 * finishes, so Back does not return to it.
 */
package com.iflytek.pcconnector;

import android.content.Intent;
import android.view.View;

import com.iflytek.pcconnector.connect.SettingsStore;
import com.iflytek.pcconnector.util.Base36Utils;
import com.iflytek.util.log.DebugLog;

final class GuideNextClickListener implements View.OnClickListener {
    final GuideActivity activity;

    GuideNextClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 判断code热点信息
        if (activity.code != null && Base36Utils.isValidTokens(activity.code)) {
            // getInstance is called for its side effect before the static setter, so the store is
            // set up with the application context first.
            SettingsStore.getInstance(activity.getApplicationContext());
            SettingsStore.setMatchedUsbPcInfo("code:" + activity.code);
            DebugLog.d("guide", "code:" + activity.code);
        }
        Intent toMain = new Intent();
        toMain.setClass(activity, MainActivity.class);
        toMain.putExtra("mode", 1);
        activity.startActivity(toMain);
        activity.finish();
    }
}
