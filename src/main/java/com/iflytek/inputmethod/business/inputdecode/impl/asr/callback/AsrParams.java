package com.iflytek.inputmethod.business.inputdecode.impl.asr.callback;

import com.iflytek.update.info.DeviceInfo;

/**
 * 语音识别参数接口定义.
 */
public interface AsrParams {
    /**
     * 获取音频信号超时时间.
     * 
     * @return 音频超时时间
     */
    int getTimeout();

    /**
     * 获取语音模式.
     * 
     * @return 语音模式
     */
    int getMode();

    /**
     * 获取语音后处理级别.
     * 
     * @return 语音后处理级别
     */
    int getLevel();

    /**
     * 获取服务信息.
     * 
     * @return 服务信息对象
     */
    DeviceInfo getEngine();

}
