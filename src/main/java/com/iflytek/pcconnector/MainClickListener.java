/*
 * Dispatches the main screen's clicks by view id. Scan launches the capture screen, the settings
 * title toggles the menu popup, and code opens the code-entry popup. Scan and code set connectMode
 * first, so a later connection failure labels its button to match. Popups are created lazily and
 * then reused.
 */
package com.iflytek.pcconnector;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.iflytek.pcconnector.config.RequestCodes;
import com.iflytek.pcconnector.zxing.activity.CaptureActivity;

final class MainClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.startscan:
            // scanLaunched blocks a second launch until ClearScanLaunchedTask clears it.
            if (!activity.scanLaunched) {
                activity.scanLaunched = true;
                Intent i = new Intent();
                i.setClass(activity, CaptureActivity.class);
                // The mode is recorded and the connecting flag cleared before the capture screen
                // starts.
                activity.connectMode = ConnectMode.SCAN;
                MainActivity.clearConnecting(activity);
                activity.startActivityForResult(i, RequestCodes.REQUEST_SCAN);
            }
            break;
        case R.id.title_setting:
            if (activity.settingMenuPopup == null) {
                MainActivity.createSettingMenuPopup(activity);
            }
            // Repeated clicks toggle the menu: shown 2 pixels below the settings button, then
            // dismissed on the next click.
            if (!activity.settingMenuPopup.isShowing()) {
                activity.settingMenuPopup.showAsDropDown(activity.settingButton, 0, 2);
                break;
            }
            activity.settingMenuPopup.dismiss();
            break;
        case R.id.code:
            // Code entry only opens while Wi-Fi is connected; otherwise the click does nothing and
            // connectMode is left as it was.
            if (activity.wifiHelper.isWifiConnected()) {
                activity.connectMode = ConnectMode.INPUT_CODE;
                if (activity.inputCodePopup == null) {
                    MainActivity.createInputCodePopup(activity);
                }
                // The field is emptied each time, so a previous code never reappears.
                activity.inputCodeView.setText("");
                activity.inputCodePopup.showAtLocation((View) activity
                        .findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                break;
            }
            break;
        default:
            break;
        }

    }
}
