/*
 * Runs speech recognition on its own loop thread. Callers post Event objects through addMessage,
 * and runLoop takes them one at a time and dispatches on the AudioEvent type. AUDIOBEGIN
 * configures Vad2 and the engine, creates a PcmRecorder and starts it. While the session is open,
 * AUDIOWRITE chunks pass through Vad2 into the engine and are appended to session.cachedAudio;
 * AUDIOEND finishes the utterance, AUDIOERROR and ABORT cancel it, and RETRY replays the cache.
 * All state lives in the shared Recognizer, and the recorder is only swapped or released under
 * session.recorderLock.
 */
package com.iflytek.pcconnector.newinput.audio;

import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.iflytek.asr.engine.RecognitionManager;
import com.iflytek.asr.engine.SemanticType;
import com.iflytek.audio.PcmRecorder;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.callback.AsrParams;
import com.iflytek.net.NetworkStatus;
import com.iflytek.net.NetworkType;
import com.iflytek.thread.LoopThread;
import com.iflytek.util.log.DebugLog;
import com.iflytek.vad.Vad2;
import com.iflytek.vad.VadResult;

import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A secondary thread for managing a message queue for the recognition process.
 */
public final class RecognizerThread extends LoopThread {

    /**
     * Shared recognition state; this thread reads and writes its fields, and some of them are
     * guarded by session.recorderLock.
     */
    final Recognizer session;

    /**
     * 语音识别无尾音判断结果类。
     */
    private VadResult vadResult = new VadResult();

    /**
     * 消息队列。
     */
    private LinkedBlockingQueue<Event> messageQueue = new LinkedBlockingQueue<Event>();

    /**
     * Every event handler dereferences this session, so it must be non-null before the loop
     * starts.
     */
    public RecognizerThread(Recognizer session) {
        this.session = session;
    }

    /**
     * Returns null instead of propagating when the PcmRecorder constructor or setCallback throws.
     * prepareRecorder relies on that null to try its fallback rates.
     */
    private PcmRecorder createRecorder(int sampleRate) {
        if (DebugLog.isEnabled()) {
            DebugLog.info(Recognizer.TAG, "getRecorder, sampleRate is " + sampleRate);
        }
        PcmRecorder recorder = null;
        try {
            recorder = new PcmRecorder(sampleRate, session.recordCount);
            recorder.setCallback(session);
        } catch (Exception e) {
            return null;
        }

        return recorder;
    }

    /**
     * 向引擎发送数据。
     * 
     * @param data 数据
     * @param count 数据长度
     */
    private void processAudio(byte[] data, int count) {
        // A null array or a count of 0 marks end of audio: Vad2.endAudio runs instead of
        // appendData, and the finishSpeech call at the bottom is reached.
        if (data != null && count != 0) {
            // 发送音频至引擎前都先通过无尾音检测进行处理。
            Vad2.appendData(data, count, vadResult);

            // 发送新的音量大小，限制刷新频率，200ms刷新一次。
            long now = System.currentTimeMillis();
            // session.lastVolumeTime is the time of the last volume message, so with 40 ms
            // chunks roughly every fifth chunk posts a volume update.
            if (now - session.lastVolumeTime >= 200) {
                session.handler.sendMessage(session.handler.obtainMessage(3,
                        vadResult.volume));

                // The timestamp advances only when a volume message is posted, so the 200 ms gap
                // is measured from the last posted volume, not from the last chunk.
                session.lastVolumeTime = now;
            }
        } else {
            // 没有新数据时结束语音检测。
            Vad2.endAudio();
        }

        // 获取语音识别处理后数据。
        vadResult.status = Vad2.fetchData(vadResult);

        // 写入数据至引擎
        if (session.sendFeatureData && vadResult.cmpFeatureData != null && vadResult.cmpFeatureData.length > 0) {
            // Feature data wins when sendFeatureData is set and the feature array is non-empty;
            // otherwise wav data is used. If both are empty, nothing is written or cached for this
            // chunk.
            if (DebugLog.isEnabled()) {
                DebugLog.debug(Recognizer.TAG,
                        "mVadData.cmpFeaData.length = " + vadResult.cmpFeatureData.length
                                + ", mVadData2.volumeLevel = " + vadResult.volume);
            }
            // Every chunk sent to the engine is also kept in cachedAudio, so RETRY can resend the
            // same sequence.
            session.engine.writeAudio(vadResult.cmpFeatureData, vadResult.cmpFeatureData.length);
            session.cachedAudio.add(vadResult.cmpFeatureData);
        } else if (vadResult.wavData != null && vadResult.wavData.length > 0) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(Recognizer.TAG, "mVadData.wavData.length = " + vadResult.wavData.length
                        + ", mVadData2.volumeLevel = " + vadResult.volume);
            }
            session.engine.writeAudio(vadResult.wavData, vadResult.wavData.length);
            session.cachedAudio.add(vadResult.wavData);
        }

        if (DebugLog.isEnabled()) {
            DebugLog.debug(Recognizer.TAG, "mVadData.status = " + vadResult.status + ", len = " + count);
        }
        // Status 0 calls splitSentence only until a result has arrived. Statuses 8 and 10 act only
        // for real chunks: on the end-of-audio call (count 0), status 8 is left to the
        // finishSpeech below, and status 10 does not cancel or post 801010.
        switch (vadResult.status) {
            case 0:
                if (!session.resultReceived) {
                    session.splitSentence();
                }
                break;

            case 8:
                // 停止录音，并通知UI。
                if (count != 0) {
                    finishSpeech();
                }
                break;

            case 10:
                // 取消识别，并通知UI错误。
                if (count != 0) {
                    cancelRecognition();
                    session.handler.sendMessage(session.handler.obtainMessage(1,
                            801010));
                }
                break;

            default:
                break;
        }

        // Any count of 0 reaches finishSpeech whatever the status, so the engine is stopped and
        // the recorder released at the end of every utterance.
        if (count == 0) {
            finishSpeech();
        }
    }

    /**
     * 将缓存的音频数据重新发送给引擎识别。
     */
    private void flushCachedAudio() {
        // With no cache, message 1 carrying 801010 is posted and the engine is not touched.
        if (session.cachedAudio == null) {
            session.handler.sendMessage(session.handler.obtainMessage(1,
                    801010));
            return;
        }
        String asrName = session.asrType.toString();
        // The replay is declared at session.currentSampleRate, the rate left by the last
        // prepareRecorder call, which may be lower than the requested rate after fallback.
        boolean result = session.engine.beginRecognize(asrName, asrName, session.currentSampleRate);
        // If beginRecognize fails, nothing is sent and no error message is posted.
        if (result) {
            int length = session.cachedAudio.size();
            // 向引擎发送数据
            for (int i = 0; i < length; i++) {
                // session.aborted is checked before each chunk, so an abort ends the replay part
                // way through without calling stopRecognize.
                if (session.aborted) {
                    return;
                }

                byte[] data = (byte[]) session.cachedAudio.get(i);
                session.engine.writeAudio(data, data.length);
            }
            session.engine.stopRecognize();
        }
    }

    /**
     * 获取录音。
     */
    private boolean prepareRecorder() {
        // session.recorderLock guards recorder; the start block in runLoop and releaseRecorder
        // take the same lock.
        synchronized (session.recorderLock) {
            // Any previous recorder is released first, so at most one recorder is held at a time.
            if (session.recorder != null) {
                session.recorder.release();
                session.recorder = null;
            }

            // Fallback trace: a rate of 44100 that fails retries at 16000, then at 8000.
            // currentSampleRate is left at the last rate tried, which is the working rate or 8000
            // if all attempts fail.
            session.recorder = createRecorder(session.currentSampleRate);
            if (session.recorder == null) {
                if (session.currentSampleRate != 16000) {
                    // 若不支持当前采样率，则走录制16K逻辑。
                    session.currentSampleRate = 16000;
                    session.recorder = createRecorder(session.currentSampleRate);
                }
                if (session.recorder == null) {
                    if (session.currentSampleRate != 8000) {
                        // 若不支持16K，则走录制8K逻辑。
                        session.currentSampleRate = 8000;
                        session.recorder = createRecorder(session.currentSampleRate);
                    }
                }
            }

            // When every attempt fails, message 1 carrying 800001 is posted and false is returned,
            // so AUDIOBEGIN skips beginRecognize.
            if (session.recorder == null) {
                session.handler.sendMessage(session.handler.obtainMessage(1,
                        800001));
                return false;
            }
        }

        return true;
    }

    /**
     * 释放录音。
     */
    private void releaseRecorder() {
        if (DebugLog.isEnabled()) {
            DebugLog.info(Recognizer.TAG, "releaseRecorder mRecorder = " + session.recorder);
        }
        // This does nothing once recorder is null, so finishSpeech and cancelRecognition may both
        // reach it safely.
        synchronized (session.recorderLock) {
            if (session.recorder != null) {
                session.recorder.release();
                session.recorder = null;

                long endTime = SystemClock.elapsedRealtime();
                long audioTime = endTime - session.startTime;

                if (session.startTime != 0) {
                    AsrParams config = session.config;
                }
            }
        }
    }

    /**
     * 停止语音识别。
     */
    private void finishSpeech() {
        // The engine is stopped before the VAD's last-speech positions are fetched. Those
        // positions are only logged and copied to locals here.
        session.engine.stopRecognize();
        Vad2.fetchLastSpeech(vadResult);

        if (DebugLog.isEnabled()) {
            DebugLog.debug(Recognizer.TAG,
                    "lastSpeechStart =" + vadResult.lastSpeechPosStart + ", lastSpeechEnd = " + vadResult.lastSpeechPosEnd
                            + ", lastSpeechQuality = " + vadResult.lastSpeechQuality + ", fisrtOut = "
                            + vadResult.lastSpeechFirstOut);
        }

        RecognitionManager engine = session.engine;
        int lastSpeechStart = vadResult.lastSpeechPosStart;
        int lastSpeechEnd = vadResult.lastSpeechPosEnd;
        int lastSpeechQuality = vadResult.lastSpeechQuality;
        int firstOut = vadResult.lastSpeechFirstOut;
        // Message 2, with no argument, is posted to the handler before queued VAD work is dropped
        // and the recorder is released.
        session.handler.sendMessage(session.handler.obtainMessage(2));

        // Pending messages on session.vadThread are discarded before the recorder is released.
        session.vadThread.clearMessages();
        releaseRecorder();
    }

    /**
     * Unlike finishSpeech, this path null-checks engine and vadThread, uses abortRecognize rather
     * than stopRecognize, and posts no handler message itself. The status-10 path in processAudio
     * posts its own error.
     */
    private void cancelRecognition() {
        if (session.engine != null) {
            session.engine.abortRecognize();
        }

        if (session.vadThread != null) {
            session.vadThread.clearMessages();
        }

        releaseRecorder();
    }

    /**
     * 清除消息列表。
     */
    public final void clearMessages() {
        // Another thread may take from the queue between isEmpty and remove. remove then throws
        // NoSuchElementException, which is swallowed so clearing simply ends.
        try {
            while (!messageQueue.isEmpty()) {
                messageQueue.remove();
            }
        } catch (NoSuchElementException e) {

        }
    }

    /**
     * With the default capacity of LinkedBlockingQueue, add returns true; a null event throws
     * NullPointerException.
     */
    public final boolean addMessage(Event event) {
        return messageQueue.add(event);
    }

    /**
     * 循环。
     */
    @Override
    protected final void runLoop() {
        Event event = null;

        // The thread is raised to maximum priority each time runLoop is entered.
        setPriority(Thread.MAX_PRIORITY);

        // running is checked only between events. While take blocks, the loop can leave only after
        // an event arrives or an interrupt is caught and the flag is rechecked.
        while (this.running) {
            try {
                event = messageQueue.take();
                if (event == null) {
                    continue;
                }
            } catch (InterruptedException e) {
                continue;
            }

            if (DebugLog.isEnabled()) {
                DebugLog.debug(Recognizer.TAG, "Message: " + event.type);
            }

            switch (event.type) {
                case AUDIOBEGIN:
                    // Reopening here is what lets later AUDIOWRITE and AUDIOEND events be
                    // processed.
                    session.closed = false;
                    Vad2.reset();

                    AsrParams config = session.config;
                    // Any timeout other than 30000 applies the session timeout, sets the VAD tail
                    // timeout and clears pending engine messages. At exactly 30000 all three steps
                    // are skipped.
                    if (session.timeout != 30000) {
                        session.applyTimeout();
                        Vad2.setTailTimeout();
                        session.engine.clearMessages();
                    }

                    int language = session.config.getLanguage();
                    session.engine.setLanguage(language);
                    session.engine.disableWbest();

                    NetworkType networkType = session.authInfo.getNetworkType();
                    NetworkStatus netStatus = new NetworkStatus(session.context);
                    boolean isCmnet = (networkType == NetworkType.cmwap || networkType == NetworkType.cmnet);
                    // Whatever this network block sets, the filter stays enabled only when the sms
                    // branch below is taken, because the other branch calls Vad2.disableFilter.
                    if (isCmnet) {
                        Vad2.enableFilter();
                    } else {
                        int networkSubtype = netStatus.getNetworkSubtype();
                        if (DebugLog.isEnabled()) {
                            DebugLog.debug("NetworkType", "network_type = " + networkSubtype);
                        }
                        switch (networkSubtype) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                Vad2.enableFilter();
                                break;

                            case -1:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_LTE:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                Vad2.enableFilter();
                                break;

                            default:
                                Vad2.enableFilter();
                                break;
                        }
                    }

                    // Only sms with language 0 uses the static sms mode; every other case uses
                    // default mode, resets the session flag and disables the filter.
                    if ((session.asrType == SemanticType.sms) && language == 0) {
                        Recognizer.useSmsMode();
                    } else {
                        session.useDefaultMode();
                        session.engine.resetSessionFlag();
                        Vad2.disableFilter();
                    }

                    if (DebugLog.isEnabled()) {
                        DebugLog.debug(Recognizer.TAG, "mFeatureAue = " + session.sendFeatureData);
                    }

                    // On failure an error was already posted, and continue moves straight to the
                    // next event without calling beginRecognize.
                    boolean result = prepareRecorder();
                    // 开始语音识别。
                    if (result) {
                        String asrName = session.asrType.toString();
                        // If beginRecognize returns false, recording is never started and no
                        // message is posted.
                        result = session.engine.beginRecognize(asrName, asrName,
                                session.currentSampleRate);
                    } else {
                        continue;
                    }
                    if (result) {
                        // 启动录音。
                        synchronized (session.recorderLock) {

                            // recorder is rechecked under the lock before recording starts.
                            if (session.recorder == null) {
                                session.handler.sendMessage(session.handler.obtainMessage(
                                        1, 800001));
                                continue;
                            }
                            session.recorder.startRecording();

                            // startTime is recorded only after recording has started;
                            // releaseRecorder reads it when the recorder is released.
                            session.startTime = SystemClock.elapsedRealtime();
                        }
                    }
                    break;

                case AUDIOWRITE:
                    // Chunks arriving after AUDIOEND, ABORT or AUDIOERROR are dropped until the
                    // next AUDIOBEGIN.
                    if (!session.closed) {
                        // event.data must be a non-null byte array. An empty array reaches
                        // processAudio with count 0 and ends the utterance, but leaves closed
                        // false.
                        byte[] data = (byte[]) event.data;
                        processAudio(data, data.length);
                    }
                    break;

                case AUDIOEND:
                    if (!session.closed) {
                        // closed is set before the final processing, so a second AUDIOEND is
                        // ignored.
                        session.closed = true;
                        if (session.recorder != null) {
                            // The recorder queue is drained before the final processAudio(null, 0)
                            // call, which ends VAD input and runs finishSpeech.
                            session.recorder.drainQueue();
                        }
                        processAudio(null, 0);
                    }
                    break;

                case AUDIOERROR:
                case ABORT:
                    // Error and abort are handled alike: the session is closed and recognition
                    // cancelled, with no handler message from this branch.
                    session.closed = true;
                    cancelRecognition();
                    break;

                case RETRY:
                    // RETRY does not check closed, so the cached audio can be replayed after the
                    // session has ended.
                    flushCachedAudio();
                    break;

                default:
                    break;
            }
        }
    }

}
