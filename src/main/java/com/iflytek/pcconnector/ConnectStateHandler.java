/*
 * Reacts to connection results posted as messages on the activity's thread: what 0 is connected, 1
 * is connection failed and 2 is match failed. A success closes any reconnect popup and update
 * dialog, then opens NewInput for a result. A failure either shows the fail popup or counts
 * attempts, retrying through scheduleConnect up to a limit and then switching the reconnect popup
 * to its failure state. All state lives in MainActivity fields that the click listeners also read
 * and reset, notably connectAttempts, connecting and connectMode.
 */
package com.iflytek.pcconnector;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.iflytek.pcconnector.config.RequestCodes;
import com.iflytek.pcconnector.newinput.inputactivity.NewInput;
import com.iflytek.pcconnector.util.NetworkUtils;
import com.iflytek.util.log.DebugLog;

final class ConnectStateHandler extends Handler {
    final MainActivity activity;

    ConnectStateHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        Intent toNewInput;
        switch (msg.what) {
        // connected
        case 0:
            // Mode 0 takes the branch with the Wi-Fi success string and needs no further check.
            // Any other mode must first pass the network check below. Both success paths build the
            // same intent and carry mode as an extra.
            if (activity.mode == 0) {
                activity.showToast(activity.getString(R.string.wifi_connect_success),
                        activity.toastOffset);
                toNewInput = new Intent();
                toNewInput.setClass(activity, NewInput.class);
                toNewInput.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                toNewInput.putExtra("mode", activity.mode);
                // Re-enables the settings button that the first retry disabled, then closes the
                // reconnect popup if it was ever created.
                if (activity.reconnectPopup != null) {
                    activity.settingButton.setEnabled(true);
                    activity.reconnectPopup.dismiss();
                }
                // Any download the update dialog started is cancelled and the dialog hidden before
                // this screen is left for NewInput.
                if (activity.updateDialog != null) {
                    activity.updateDialog.cancelDownload();
                    activity.updateDialog.hideDialog();
                }
                // Prepares state before NewInput starts; its result returns under
                // RequestCodes.REQUEST_CONNECTED.
                MainActivity.markResultPending(activity);
                activity.startActivityForResult(toNewInput, RequestCodes.REQUEST_CONNECTED);
                break;
            }
            if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
                activity.showToast(activity.getString(R.string.usb_connect_success),
                        activity.toastOffset);
                toNewInput = new Intent();
                toNewInput.setClass(activity, NewInput.class);
                toNewInput.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                toNewInput.putExtra("mode", activity.mode);
                if (activity.reconnectPopup != null) {
                    activity.settingButton.setEnabled(true);
                    activity.reconnectPopup.dismiss();
                }
                if (activity.updateDialog != null) {
                    activity.updateDialog.cancelDownload();
                    activity.updateDialog.hideDialog();
                }
                MainActivity.markResultPending(activity);
                activity.startActivityForResult(toNewInput, RequestCodes.REQUEST_CONNECTED);
                break;
            }
            // A non-zero mode with no usable network ends here. The link is dropped, settings are
            // disabled and the no-network popup is shown below the title. NetworkChangeReceiver
            // dismisses that popup once Wi-Fi returns.
            activity.showToast(activity.getString(R.string.usb_connect_fail_no_net),
                    activity.toastOffset);
            if (activity.socketClient != null) {
                activity.socketClient.disconnect();
            }
            if (activity.noWifiPopup == null) {
                activity.createNoWifiPopup();
            }
            activity.settingButton.setEnabled(false);
            activity.noWifiPopup.showAsDropDown(activity.titleView);
            break;
        // match failed
        case 2:
            // The popup is created on first use and reused afterwards, centred on the content
            // root.
            if (activity.matchFailPopup == null) {
                MainActivity.createMatchFailPopup(activity);
            }
            activity.matchFailPopup.showAtLocation((View) activity.findViewById(android.R.id.content),
                    Gravity.CENTER, 0, 0);
            break;
        // connection failed: offer a new scan or code, or retry up to a limit
        case 1:
            // With no attempt in progress, the user picks the next step and no retry is counted.
            // When connecting is set, or the activity is finishing, the failure falls through to
            // the retry count below.
            if (!activity.isFinishing() && !activity.connecting) {
                if (activity.connectFailPopup == null) {
                    MainActivity.createConnectFailPopup(activity);
                }
                // Button text follows how the last attempt began; a null connectMode leaves the
                // previous text.
                if (activity.connectMode == ConnectMode.SCAN) {
                    activity.rescanButton.setText(activity.getString(R.string.connect_fail_dialog_rescan));
                } else if (activity.connectMode == ConnectMode.INPUT_CODE) {
                    activity.rescanButton.setText(activity.getString(R.string.connect_fail_dialog_reinput));
                }
                activity.connectFailPopup.showAtLocation((View) activity.findViewById(android.R.id.content),
                        Gravity.CENTER, 0, 0);
                break;
            }
            int retryLimit;
            // Mode 1 allows 2 retries, and any other mode allows 5.
            if (activity.mode == 1) {
                retryLimit = 2;
            } else {
                retryLimit = 5;
            }
            activity.connectAttempts++;
            // Example with mode 1: failures one and two each schedule a retry. The third makes
            // connectAttempts 3, which is greater than 2, so the failure popup is shown and
            // nothing further is scheduled. With a limit of 5, the sixth failure does this.
            if (activity.connectAttempts > retryLimit) {
                DebugLog.log(MainActivity.TAG, String.valueOf(activity.connectAttempts));
                if (activity.mode == 0) {
                    if (activity.reconnectPopup == null) {
                        MainActivity.createReconnectPopup(activity);
                    }
                    activity.reconnectMsgView.setText(activity
                            .getString(R.string.reconnect_timeout_wifi));
                    // The negative button, disabled while retrying, is enabled again in the
                    // failure state.
                    activity.reconnectNegativeButton.setEnabled(true);
                    activity.reconnectTitleView.setText(activity
                            .getString(R.string.reconnect_title_fail));
                    DebugLog.d(MainActivity.TAG, "try max times");
                    activity.reconnectPopup.showAtLocation((View) activity
                            .findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                    MainActivity.showUpdateDialog(activity, true);
                    break;
                }
                // For a non-zero mode, the same failure state goes on the USB reconnect popup, and
                // its positive button switches to the Wi-Fi text.
                if (activity.usbReconnectPopup == null) {
                    MainActivity.createUsbReconnectPopup(activity);
                }
                activity.usbTitleView.setText(activity
                        .getString(R.string.reconnect_title_fail));
                activity.usbReconnectMsgView.setText(activity
                        .getText(R.string.usb_reconnect_msg_fail));
                activity.usbPositiveButton.setText(R.string.usb_reconnect_button_wifi);
                activity.usbNegativeButton.setEnabled(true);
                DebugLog.d(MainActivity.TAG, "try max times");
                activity.usbReconnectPopup.showAtLocation((View) activity
                        .findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                MainActivity.showUpdateDialog(activity, true);
                break;
            }
            // Only the first failure puts the popup into its connecting state and disables
            // settings and the negative button. Later retries leave it unchanged, and the popup is
            // not shown from here.
            if (activity.connectAttempts == 1) {
                if (activity.mode == 0) {
                    if (activity.reconnectPopup == null) {
                        MainActivity.createReconnectPopup(activity);
                    }
                    activity.reconnectMsgView.setText(activity
                            .getString(R.string.reconnect_connecting));
                    activity.settingButton.setEnabled(false);
                    activity.reconnectNegativeButton.setEnabled(false);
                    activity.reconnectTitleView.setText(activity.getString(R.string.reconnect_title));
                } else {
                    if (activity.usbReconnectPopup == null) {
                        MainActivity.createUsbReconnectPopup(activity);
                    }
                    activity.usbReconnectMsgView.setText(activity
                            .getString(R.string.reconnect_connecting));
                    activity.settingButton.setEnabled(false);
                    activity.usbNegativeButton.setEnabled(false);
                    activity.usbTitleView.setText(activity.getString(R.string.reconnect_title));
                }
            }
            DebugLog.log(MainActivity.TAG, String.valueOf(activity.connectAttempts));
            // A retry that fails arrives here again as what 1 and raises the count by one.
            activity.scheduleConnect();
            break;
        default:
            break;
        }
        // Every message, handled or not, is also passed to Handler's default handling.
        super.handleMessage(msg);
    }
}
