/*
 * Builds the update prompt as a full-screen PopupWindow and drives two update paths: a check
 * through the downloader, whose callbacks arrive here, and a version reply string parsed by
 * handleVersionResponse. Each downloader callback is forwarded to UpdateHandler as a numbered
 * message, so UI work runs on the handler's thread. The listener classes and the handler read and
 * write this object's package-private fields directly. The context must be an Activity, because it
 * is cast to one to inflate and place the popups.
 */
package com.iflytek.pcconnector.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.pcconnector.R;
import com.iflytek.pcconnector.config.AppVersions;
import com.iflytek.pcconnector.connect.callback.DownloadCallbacks;
import com.iflytek.pcconnector.connect.callback.UpdateDownloader;
import com.iflytek.pcconnector.connect.callback.PathCallback;
import com.iflytek.update.info.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新弹出框
 *
 *
 */
public final class UpdateDialog implements DownloadCallbacks {

    PopupWindow dialog;
    PopupWindow progressPopup;
    ProgressBar progressBar;

    TextView contentText;//提示文字
    CheckBox notHintCheckBox;//不再提示按钮
    Button positiveButton;//确定
    Button negativeButton;//取消
    /**
     * Set by checkUpdate; when false, the handler shows a no-update toast and hides the
     * don't-remind checkbox.
     */
    boolean canSkip;

    // 上下文
    Context context;
    private int width;
    private int height;
    SettingsStore settings;
    ToastHelper toast;

    /**
     * Created in the field initializer with the default Handler constructor, so this object must
     * be built on a thread that has a Looper, normally the main thread.
     */
    Handler handler = new UpdateHandler(this);

    UpdateDownloader downloader;

    // 当前下载地址
    String updateUrl;

    PathCallback closeCallback;

    // 当前下载任务Id
    long downloadId;

    /**
     * 构造函数
     * @param context 上下文环境
     * @param width 窗口宽度
     * @param height 窗口高度
     */
    public UpdateDialog(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        settings = SettingsStore.getInstance(context);
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View view = inflater.inflate(R.layout.versiondialog,
                (ViewGroup) ((Activity)context).findViewById(R.id.versiondialog));
        // The popup covers the whole window; the visible box gets its size from the width and
        // height applied to the inner content view below.
        dialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setTouchable(true);
        dialog.setOutsideTouchable(true);
        dialog.setFocusable(true);

        // 配置Dialog窗口的 宽和高
        final View viewCon = view.findViewById(R.id.versiondialogcontent);
        ViewGroup.LayoutParams layoutParams = viewCon.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        viewCon.setLayoutParams(layoutParams);

        TextView title = (TextView)view.findViewById(R.id.exit_dialog_title);
        title.setText(context.getString(R.string.version_dialog_title));
        contentText = (TextView)view.findViewById(R.id.exit_dialog_msg);
        // 设置文字信息
        contentText.setText(context.getString(R.string.version_dialog_msg));

        positiveButton = (Button)view.findViewById(R.id.exit_dialog_positive_button);
        positiveButton.setText(context.getString(R.string.version_dialog_positive));

        negativeButton = (Button)view.findViewById(R.id.exit_dialog_negative_button);
        negativeButton.setText(context.getString(R.string.version_dialog_negative));

        notHintCheckBox = (CheckBox)view.findViewById(R.id.version_dialog_not_hint);
        notHintCheckBox.setOnCheckedChangeListener(new NotHintCheckListener(this));

        // 为两个按钮添加监听器
        positiveButton.setOnClickListener(new ConfirmClickListener(this));
        negativeButton.setOnClickListener(new CloseClickListener(this));


        toast = new ToastHelper(context);
    }

    // 比较2个版本号的大小
    static boolean compareVersions(String version1, String version2) {

        // Returns true when version1 is greater than or equal to version2, comparing the
        // dot-separated numeric parts from left to right.
        if (version1.equals(version2)) {
            return true;
        }

        String[] verStrings1 = version1.split("\\.");
        String[] verStrings2 = version2.split("\\.");
        int v1 = 0;
        int v2 = 0;
        int i = 0;
        while (i < verStrings1.length && i < verStrings2.length) {
            try {
                v1 = Integer.valueOf(verStrings1[i]);
                v2 = Integer.valueOf(verStrings2[i]);
            } catch (NumberFormatException e) {
                // If either part is not a number, both are treated as 0 and compared equal, so the
                // loop moves on to the next part.
                v1 = v2 = 0;
            }

            // Example: comparing 1.0.1049 with 1.0.1050 matches 1 and 0, then 1049 < 1050 returns
            // false.
            if (v1 > v2) {
                return true;
            } else if (v1 < v2) {
                return false;
            }
            i++;
        }
        // All shared parts were equal, and a shorter version1 counts as lower: 2.0 against 2.0.1
        // is false, while 2.0.1 against 2.0 is true.
        if (i == verStrings1.length && i != verStrings2.length) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * 隐藏对话框
     */
    public void dismissDialog(){
        // Unlike hideDialog, which keeps the popup so it can be shown again, this also releases
        // the reference.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 更新进度
     * @param progress 进度数值
     */
    @Override
    public void reportProgress(int progress) {
        // Code 3 carries the progress as a boxed Integer, which the handler casts back and applies
        // to the bar.
        handler.obtainMessage(3, progress).sendToTarget();
    }

    /**
     * 报告下载错误的详细信息
     * @param errorCode 错误码
     * @param errorStr 错误描述
     */
    @Override
    public void reportErrorDetail(int errorCode, String errorStr) {
        // Code 2: the handler only closes the progress popup and shows a generic error; it ignores
        // the code and the text.
        handler.obtainMessage(2, errorCode, errorCode, errorStr)
                .sendToTarget();
    }

    /**
     * 检查更新完成
     * @param info 更新信息实体
     */
    @Override
    public void onResult(UpdateInfo info) {
        // Code 0: the handler decides from the info whether to show the update prompt; code 4
        // below makes it cancel the timeout and launch the installer.
        handler.obtainMessage(0, info).sendToTarget();
    }

    /**
     * 下载完成
     * @param filePath 下载文件路径
     */
    @Override
    public void reportFinished(String filePath) {
        handler.obtainMessage(4, filePath).sendToTarget();
    }

    /**
     * 检查更新
     * @param canSkip 是否可以跳过更新
     * @return 总是返回true
     */
    public boolean checkUpdate(boolean canSkip) {
        if (downloader == null) {
            downloader = new ServiceDownloader(this, context);
        }
        downloader.checkUpdate(context);
        // canSkip is read by the handler when the result message is processed.
        this.canSkip = canSkip;
        return true;
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        if (progressPopup != null && progressPopup.isShowing()) {
            progressPopup.dismiss();
            // The popup check protects this call: progressPopup only exists after the handler has
            // started a download, and that step also sets downloader and downloadId.
            downloader.cancelDownload(downloadId);
        }
    }

    /**
     * 隐藏对话框
     */
    public void hideDialog(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }


    /**
     * 处理升级响应消息
     * @param message 升级消息
     * @return 弹出提示框时返回false，否则返回true
     */
    public boolean handleVersionResponse(String message) {
        // cnt=response

        String[] args = message.split("cnt=");
        // Expects exactly one cnt= marker; any other shape falls through and returns true without
        // showing anything.
        if (args.length == 2) {
            String changeLog = args[1];
            String phoneVersion = AppVersions.phoneVersion;
            String pcVersion = AppVersions.pcVersion;
            String version = "2.0";
            boolean isForced = false;
            // If the JSON fails to parse, every value keeps its default, and the defaults pass all
            // comparisons below, so the method returns true.
            try {
                JSONObject json = new JSONObject(changeLog);
                pcVersion = json.optString("pcv", AppVersions.pcVersion);
                phoneVersion = json.optString("phv", AppVersions.phoneVersion);
                version = json.optString("v", "2.0");
                int updt = json.optInt("updt", 1);
                // An updt of 0 marks a forced update; a missing updt defaults to 1, which is not
                // forced.
                isForced = updt == 0;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole message is stored, reply text included; the handler strips everything from
            // cnt= onward before downloading.
            updateUrl = message;
            // A reply version above 2.0, for example 2.1, makes compareVersions false and shows an
            // update-only prompt whatever the don't-remind setting is.
            if (!compareVersions("2.0", version)) {
                notHintCheckBox.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
                positiveButton.setVisibility(View.VISIBLE);
                contentText.setText(context.getString(R.string.version_dialog_msg));
                dialog.showAtLocation((View) ((Activity) context).findViewById(android.R.id.content),
                        Gravity.CENTER, 0, 0);
                return false;
            }

            // 比较当前版本的大小,只有在手机版本不低于要求的情况下，
            // 才比较Pc版本并弹出不同的信息提示
            if (!compareVersions(AppVersions.phoneVersion, phoneVersion)) {
                if (isForced) {
                    negativeButton.setVisibility(View.GONE);
                    notHintCheckBox.setVisibility(View.GONE);
                } else {
                    negativeButton.setVisibility(View.VISIBLE);
                    notHintCheckBox.setVisibility(View.VISIBLE);
                }
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setText(context.getString(R.string.version_dialog_negative));
                contentText.setText(context.getString(R.string.version_dialog_msg));
                if (!settings.isNotHint() || isForced) {
                    dialog.showAtLocation((View) ((Activity) context).findViewById(android.R.id.content),
                            Gravity.CENTER, 0, 0);
                    return false;
                }
            } else if (!compareVersions(pcVersion, AppVersions.pcVersion)) {
                if (!settings.isNotHint()) {
                    positiveButton.setVisibility(View.GONE);
                    notHintCheckBox.setVisibility(View.VISIBLE);
                    negativeButton.setVisibility(View.VISIBLE);
                    contentText.setText(context.getString(R.string.pc_version_too_low));
                    negativeButton.setText(context.getString(R.string.pc_low_known));
                    dialog.showAtLocation((View) ((Activity) context).findViewById(android.R.id.content),
                            Gravity.CENTER, 0, 0);
                    return false;
                }
            }

        }
        return true;
    }

}
