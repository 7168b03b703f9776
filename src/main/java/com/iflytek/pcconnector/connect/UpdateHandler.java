/*
 * Runs every update step on the handler's thread, chosen by message number. 0 decides from an
 * UpdateInfo whether to prompt, 1 starts a download, 3 moves the progress bar and 4 installs the
 * file. 2 and 5 close the progress popup on an error or a timeout, and -1 reports a failed check.
 * It reads and writes the owning UpdateDialog's fields directly, so the dialog's views and
 * settings must already exist. Case 1 schedules message 5 as a 20 second timeout, and case 4
 * cancels it.
 */
package com.iflytek.pcconnector.connect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.net.StorageUtils;
import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.network.NetworkHelper;
import com.iflytek.update.info.UpdateInfo;
import com.iflytek.update.info.UpdateType;
import com.iflytek.pcconnector.config.AppVersions;

import java.io.File;

/**
 * 升级消息处理
 *
 *
 */
final class UpdateHandler extends Handler {

    final UpdateDialog owner;

    /**
     * 升级消息处理
     * @param owner 拥有者
     */
    UpdateHandler(UpdateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0: { // 收到更新响应，弹框是否更新
            UpdateInfo updateInfo = (UpdateInfo) msg.obj;
            // Any missing field or a NoNeed type ends here; the no-update toast appears only when
            // canSkip is false.
            if (updateInfo == null || updateInfo.getDownloadUrl() == null
                    || updateInfo.getUpdateVersion() == null
                    || updateInfo.getUpdateType() == UpdateType.NoNeed) {
                if (!owner.canSkip) {
                    owner.toast.showLong(owner.context.getResources().getString(
                            R.string.download_no_need_update));
                }
                return;
            }
            boolean isForced = updateInfo.getUpdateType() == UpdateType.Force;

            owner.updateUrl = updateInfo.getDownloadUrl();

            // 比较当前版本的大小,只有在手机版本低于或等于新版本的情况下弹出更新提示
            if (!UpdateDialog.compareVersions(AppVersions.phoneVersion, updateInfo.getUpdateVersion())
                    || AppVersions.phoneVersion.equals(updateInfo.getUpdateVersion())) {
                if (isForced) {
                    owner.negativeButton.setVisibility(View.GONE);
                    owner.notHintCheckBox.setVisibility(View.GONE);
                } else {
                    // When the check cannot be skipped, the checkbox is hidden and the cancel
                    // button keeps whatever visibility it had before.
                    if (!owner.canSkip) {
                        owner.notHintCheckBox.setVisibility(View.GONE);
                    } else {
                        owner.negativeButton.setVisibility(View.VISIBLE);
                        owner.notHintCheckBox.setVisibility(View.VISIBLE);
                    }
                }
                owner.positiveButton.setVisibility(View.VISIBLE);
                owner.negativeButton.setText(owner.context.getString(R.string.version_dialog_negative));
                owner.contentText.setText(owner.context.getString(R.string.version_dialog_msg));

                // A forced update shows even when the user chose not to be reminded.
                if (!owner.settings.isNotHint() || isForced) {
                    owner.dialog.showAtLocation((View) ((Activity) owner.context)
                            .findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                }
            }
            break;
        }

        case -1: {
            owner.toast.showLong(owner.context.getResources().getString(
                    R.string.download_check_update_error));
            break;
        }

        case 1: { // 点击确定，开始下载
            String url = (String) msg.obj;
            if (url == null || url.length() == 0) {
                return;
            }
            // Strips the reply text: it keeps what comes before the first cnt= and drops one more
            // character, so a?cnt={...} becomes a.
            if (url.contains("cnt=")) {
                String[] concreteUrl = url.split("cnt=");
                url = concreteUrl[0].substring(0, concreteUrl[0].length() - 1);
            }

            if (owner.downloader == null) {
                owner.downloader = new ServiceDownloader(owner, owner.context);
            }

            // 外部存储检测
            boolean isExternalSDCardOk = StorageUtils.isExternalStorageMounted();
            // 网络连接检测
            boolean isNetWorkOk = false;
            // Wi-Fi is only checked when external storage is mounted; both are required, so a
            // connection other than Wi-Fi shows the error toast.
            if (isExternalSDCardOk) {
                NetworkHelper nh = new NetworkHelper(owner.context);
                if (nh.isWifiConnected()) {
                    isNetWorkOk = true;
                }
            }

            if (!(isExternalSDCardOk && isNetWorkOk)) {
                owner.toast.showLong(owner.context.getString(R.string.download_net_or_sd_error));
                return;
            } else {
                // The returned id is kept so that cancelDownload and the timeout can cancel this
                // download.
                owner.downloadId = owner.downloader.downloadFile(url);
                // The progress popup is built on the first download and reused afterwards.
                if (owner.progressPopup == null) {
                    LayoutInflater inflater = ((Activity) owner.context).getLayoutInflater();
                    View view = inflater.inflate(R.layout.download_progress, null);
                    owner.progressPopup = new PopupWindow(view,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    owner.dialog.setTouchable(true);
                    owner.dialog.setOutsideTouchable(true);
                    owner.dialog.setFocusable(true);
                    owner.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                    owner.progressBar.setProgress(0);
                    TextView backgroundText = (TextView) view.findViewById(R.id.background_download);
                    backgroundText.setOnClickListener(new BackgroundClickListener(owner));
                }
                // After the popup is shown, message 5 is scheduled 20 seconds later to abandon a
                // download that never reports progress.
                owner.progressPopup.showAtLocation((View) ((Activity) owner.context)
                        .findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                // 设置下载超时
                owner.handler.sendEmptyMessageDelayed(5, 20 * 1000);
            }
            break;
        }
        case 4: { // 下载成功，启动安装
            owner.handler.removeMessages(5); // the download ended: no timeout
            if (owner.progressPopup != null) {
                if (owner.progressPopup.isShowing()) {
                    owner.progressPopup.dismiss();
                }
            }

            String newFilePath = (String) msg.obj;
            // Without a path the popup is still closed, but no installer is launched.
            if (newFilePath == null || newFilePath.length() == 0) {
                return;
            }
            // Opens the file with the APK MIME type so the system package installer handles it;
            // NEW_TASK starts the installer in its own task.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(new File(newFilePath)),
                    "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 跳转升级
            owner.context.startActivity(i);
            break;
        }
        case 2: {
            // 关闭下载进度框
            if (owner.progressPopup != null) {
                if (owner.progressPopup.isShowing()) {
                    // The error toast appears only if the popup was still showing, so an error
                    // that arrives after a background dismissal is silent.
                    owner.progressPopup.dismiss();
                    owner.toast.showLong(owner.context.getResources().getString(
                            R.string.download_error));
                }
            }
            break;
        }
        case 3: {
            // progressBar stays null until the first download builds the popup, so earlier
            // progress messages are dropped.
            if (owner.progressBar != null) {
                owner.progressBar.setProgress((Integer) msg.obj);
            }
            break;
        }
        case 5: {
            // 关闭下载进度框
            if (owner.progressBar != null) {
                // Any reported progress above 0 lets the download continue with no further time
                // limit.
                if (owner.progressBar.getProgress() == 0) { // 20秒进度仍未显示， 取消下载
                    owner.progressPopup.dismiss();
                    owner.downloader.cancelDownload(owner.downloadId);
                    owner.toast.showLong(owner.context.getResources().getString(
                            R.string.download_error));
                }
            }
            break;
        }
        default:
            break;
        }
    }

}
