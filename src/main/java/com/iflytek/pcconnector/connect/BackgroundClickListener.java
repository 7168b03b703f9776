/*
 * Click handler for the progress popup's background-download text; it only hides the popup and
 * does not cancel the download.
 */
package com.iflytek.pcconnector.connect;

import android.view.View;

/**
 * 后台下载监听器，关闭下载进度框
 *
 *
 */
final class BackgroundClickListener implements View.OnClickListener {
    
    final UpdateDialog owner;

    /**
     * BackgroundClickListener
     * @param owner 拥有者
     */
    BackgroundClickListener(UpdateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.progressPopup.dismiss();
    }
}
