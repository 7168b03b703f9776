/*
 * Plain holder of public fields with no logic of its own. It carries the audio, feature and
 * compressed feature bytes, the volume level, and the last speech segment's positions, quality and
 * first-output value, all written by the code that fills it.
 */
package com.iflytek.vad;

/**
 * 无尾音检测结果，由Vad2填写。
 */
public class VadResult {
    /**
     * fetchData的状态：0 有数据，8 语音结束，10 没有语音，11 无数据可取。
     */
    public int status;

    public byte[] wavData;

    public byte[] featureData;

    public byte[] cmpFeatureData;

    /**
     * 音量等级 0-3
     */
    public int volume;

    public int lastSpeechPosStart;

    public int lastSpeechPosEnd;

    public int lastSpeechQuality;

    public int lastSpeechFirstOut;
}
