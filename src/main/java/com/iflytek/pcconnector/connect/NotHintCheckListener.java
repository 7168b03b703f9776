/*
 * Copies the don't-remind checkbox into stored settings: checking sets the flag and unchecking
 * removes the key. Both update prompts skip non-forced dialogs while the flag is set.
 */
package com.iflytek.pcconnector.connect;

import android.widget.CompoundButton;

/**
 * 不再提示勾选监听器
 *
 */
final class NotHintCheckListener implements CompoundButton.OnCheckedChangeListener {

    final UpdateDialog owner;

    /**
     * NotHintCheckListener
     * @param owner 所属对象
     */
    NotHintCheckListener(UpdateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            owner.settings.setNotHintFlag();
        } else {
            owner.settings.clearNotHintFlag();
        }
    }

}
