package com.iflytek.inputmethod.business.inputdecode.impl.asr.callback;

import com.iflytek.update.info.DeviceInfo;

/**
 * 语音识别参数接口定义.
 */
public interface AsrParams {
    /**
     * 获取识别语言.
     * 
     * @return 语言序号：0 普通话，1 粤语，2 英语
     */
    int getLanguage();

    /**
     * 获取识别结果的轮询间隔.
     * 
     * @return 轮询间隔（毫秒）
     */
    int getPollInterval();

    /**
     * 获取录音每次送出的帧数.
     * 
     * @return 每次送出的帧数（每帧40毫秒）
     */
    int getFramesPerDelivery();

    /**
     * 获取服务信息.
     * 
     * @return 服务信息对象
     */
    DeviceInfo getDeviceInfo();

}
