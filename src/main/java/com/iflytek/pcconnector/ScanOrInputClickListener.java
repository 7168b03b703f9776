/*
 * Handles the retry button in the connection-failure popup, repeating whichever path connectMode
 * records. A scan closes the popup and relaunches capture. Code entry closes it and reopens an
 * empty code popup, creating that popup on first use.
 */
package com.iflytek.pcconnector;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.iflytek.pcconnector.config.RequestCodes;
import com.iflytek.pcconnector.zxing.activity.CaptureActivity;

final class ScanOrInputClickListener implements View.OnClickListener {
    final MainActivity activity;

    ScanOrInputClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent i;
        // Repeats the path in connectMode: scan relaunches capture, and input code reopens an empty
        // code popup. Null does nothing and leaves the fail popup open.
        if (activity.connectMode == ConnectMode.SCAN) {
            i = new Intent();
            i.setClass(activity, CaptureActivity.class);
            // As in MainClickListener, the connecting flag is cleared before the capture screen
            // starts.
            MainActivity.clearConnecting(activity);
            activity.connectFailPopup.dismiss();
            activity.startActivityForResult(i, RequestCodes.REQUEST_SCAN);
        } else if (activity.connectMode == ConnectMode.INPUT_CODE) {
            activity.connectFailPopup.dismiss();
            if (activity.inputCodePopup == null) {
                // A scan-first session may never have built the code popup, so it is created here
                // when needed.
                MainActivity.createInputCodePopup(activity);
            }
            activity.inputCodeView.setText("");
            activity.inputCodePopup.showAtLocation(
                    (View) activity.findViewById(android.R.id.content),
                    Gravity.CENTER, 0, 0);
        }
    }
}
