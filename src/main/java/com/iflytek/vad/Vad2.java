/*
 * Static wrapper over a native voice activity detector that keeps one shared engine handle.
 * initialize must run first: it creates the engine for 16000 Hz audio and applies default
 * parameters. Callers then feed audio with appendData, which also refreshes the volume, pull
 * status and output buffers into a VadResult with fetchData, signal the end with endAudio, and
 * free the engine with release. Methods that check the handle do nothing and return 0 while it is
 * 0.
 */
package com.iflytek.vad;

import com.iflytek.util.log.DebugLog;

/**具有Vad功能的版本。
 */
public class Vad2 {
    /**
     * Zero means no engine; initialize sets it, and release sets it back to 0.
     */
    private static int handle = 0;

    static {
        // The native library is loaded once when the class is first used, before any Jni method
        // can be called.
        System.loadLibrary("vadLib-v4");
    }

    private static native int JniInitialize(int frequency);

    /**
     * 发送语音数据
     */
    private static native int JniAppendData(int m_vadHandle, byte[] pAudio, int wLen);

    private static native int JniFixFetchData(int m_vadHandle);

    private static native byte[] JniGetWavData();

    /**
     * vad特征数据
     */
    private static native byte[] JniGetFeatureData();

    private static native byte[] JniGetCmpFeatureData();

    /**
     * 获得音量
     */
    private static native int JniCalcVolum();

    private static native int JniEndAudioData(int m_vadHandle);

    /**
     * 释放对象
     */
    private static native void JniUninitialize(int m_vadHandle);

    private static native void JniReset(int m_vadHandle);

    private static native int JniSetParam(int m_vadHandle, int type, int value);

    /**
     * 获取上一次检测到的有效语音位置信息（开始位置和结束位置）
     */
    private static native int JniGetLastSpeechPosStart(int m_vadHandle);

    private static native int JniGetLastSpeechPosEnd(int m_vadHandle);

    private static native int JniGetLastSpeechQuality(int m_vadHandle);

    private static native int JniGetLastSpeechFirstOut(int m_vadHandle);

    /**
     * Returns the native result, or 0 without calling native code when no engine exists; the
     * result is logged only when debug logging is on.
     */
    private static int setParam(int type, int value) {
        int ret = 0;
        if (handle != 0) {
            ret = JniSetParam(handle, type, value);

            if (DebugLog.isEnabled()) {
                DebugLog.log("SPEECH_Vad2", "setParam " + type + " ret=" + ret);
            }
        }

        return ret;
    }

    public static int fetchData(VadResult res) {
        int ret = JniFixFetchData(handle);
        res.status = ret;
        // For any status other than 11, the wave, feature and compressed-feature buffers are read
        // from native code; status 11 clears all three fields, so stale buffers never remain.
        if (11 != ret) {
            res.wavData = JniGetWavData();
            res.featureData = JniGetFeatureData();
            res.cmpFeatureData = JniGetCmpFeatureData();
        }
        else {
            res.wavData = null;
            res.featureData = null;
            res.cmpFeatureData = null;
        }
        return ret;
    }

    /**
     * 数据输入，同时更新音量
     */
    public static int appendData(byte[] data, int len, VadResult res) {
        int ret = 0;
        if (handle != 0) {
            ret = JniAppendData(handle, data, len);
            // Volume is read right after each append, so it reflects the latest data.
            res.volume = JniCalcVolum();
        }
        return ret;
    }

    /**
     * 初始化引擎（16000采样率），成功后设置默认参数
     */
    public static void initialize() {
        // Parameters are set only if the engine was created; the handle is logged either way, so a
        // 0 in the log marks a failed init.
        handle = JniInitialize(16000);
        if (handle != 0) {
            setParam(0, 3000);
            setParam(1, 1500);
            setParam(3, 600000);
            setParam(5, 1);
            setParam(4, 1);
            setParam(6, 1);
        }

        if (DebugLog.isEnabled()) {
            DebugLog.log("SPEECH_Vad2", "initialize leave handle=" + handle);
        }
    }

    /**
     * This and the next presets overwrite the defaults from initialize for types 5, 0 and 1.
     */
    public static int disableFilter() {
        return setParam(5, 0);
    }

    public static int setHeadTimeout() {
        return setParam(0, 10000);
    }

    public static void fetchLastSpeech(VadResult res) {
        res.lastSpeechPosStart = JniGetLastSpeechPosStart(handle);
        res.lastSpeechPosEnd = JniGetLastSpeechPosEnd(handle);
        res.lastSpeechQuality = JniGetLastSpeechQuality(handle);
        res.lastSpeechFirstOut = JniGetLastSpeechFirstOut(handle);
    }

    public static int setTailTimeout() {
        return setParam(1, 30000);
    }

    public static int enableFilter() {
        return setParam(5, 1);
    }

    public static void release() {
        if (handle != 0) {
            JniUninitialize(handle);
        }
        // Cleared even when already 0, so repeated calls are harmless and later guarded calls
        // become no-ops.
        handle = 0;
    }

    /**
     * Resets the engine's state while keeping the handle and its parameters.
     */
    public static void reset() {
        if (handle != 0) {
            JniReset(handle);
        }
    }

    /**
     * 通知vad语音结束了
     */
    public static int endAudio() {
        int ret = 0;
        if (handle != 0) {
            ret = JniEndAudioData(handle);

            if (DebugLog.isEnabled()) {
                DebugLog.log("SPEECH_Vad2", "JniEndAudioData leave ret=" + ret);
            }
        }
        return ret;
    }
}
