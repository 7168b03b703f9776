/*
 * Handles the confirm button: it posts the stored update URL to the dialog's handler as message 1,
 * which starts the download, and then closes the prompt.
 */
package com.iflytek.pcconnector.connect;

import android.os.Message;
import android.view.View;

/**
 * 确认下载监听器
 *
 *
 */
final class ConfirmClickListener implements View.OnClickListener {
    
    final UpdateDialog owner;

    /**
     * ConfirmClickListener
     * @param owner 所属对象
     */
    ConfirmClickListener(UpdateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // With no URL the click is ignored and the prompt stays open.
        if (owner.updateUrl == null || owner.updateUrl.length() == 0) {
            return;
        }
        Message msg = owner.handler.obtainMessage(1, owner.updateUrl);
        if (owner.downloader == null) {
            owner.downloader = new ServiceDownloader(owner, owner.context);
        }
        owner.handler.sendMessageDelayed(msg, 500);
        owner.dialog.dismiss();
    }
    
}
