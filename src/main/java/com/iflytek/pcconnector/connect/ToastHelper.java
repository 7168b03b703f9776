/*
 * Shows centered toasts one at a time by cancelling the previous toast before creating the next,
 * so rapid messages replace each other instead of queuing.
 */
package com.iflytek.pcconnector.connect;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中显示提示信息，显示新的提示前先取消上一条提示
 */
public final class ToastHelper {
    
    private android.widget.Toast toast;
    private Context context;

    /**
     * 构造函数
     * @param context 上下文
     */
    public ToastHelper(Context context) {
        // A blank Toast is created up front so the first cancelToast call has an object to cancel.
        toast = new Toast(context);
        this.context = context;
    }

    /**
     * 取消提示栏
     */
    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 弹起长时间提示
     * @param msg 消息
     */
    public void showLong(String msg) {
        cancelToast();
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 弹起带偏移的提示
     * @param msg 消息
     * @param y Y轴偏移
     */
    public void showWithOffset(String msg, int y) {
        cancelToast();
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Only the vertical offset is set by the caller; y is measured from the screen center.
        toast.setGravity(Gravity.CENTER, 0, y);
        toast.show();
    }
}
