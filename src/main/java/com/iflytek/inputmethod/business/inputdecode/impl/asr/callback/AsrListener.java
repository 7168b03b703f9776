package com.iflytek.inputmethod.business.inputdecode.impl.asr.callback;

import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.AsrResult;

/**
 * 语音识别回调接口定义.
 */
public interface AsrListener {
    /**
     * 识别开始回调.
     */
    void onStart();

    /**
     * 识别结果回调.
     * 
     * @param result
     *            识别结果
     */
    void onResult(AsrResult result);

    /**
     * 识别结束回调.
     */
    void onStop();

    /**
     * 识别错误回调.
     * 
     * @param code
     *            错误代码
     */
    void onError(int code);

    /**
     * 识别音量回调.
     * 
     * @param level
     *            音量
     */
    void onVolume(int level);
}
