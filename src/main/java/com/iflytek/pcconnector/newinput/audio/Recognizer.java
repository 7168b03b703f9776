/*
 * Runs a singleton speech-recognition session between a PCM recorder, a worker thread and the
 * recognition engine. Recorder callbacks copy audio into Event objects queued on RecognizerThread,
 * framed by AUDIOBEGIN, AUDIOEND, ABORT or AUDIOERROR events from the session methods. Engine
 * results and errors come back through RecognizerCallback, which posts codes to EventHandler for
 * the AsrListener. Calls are expected in the order getInstance, initEngine, startRecording, then
 * startSession with stopRecording or cancel for each utterance, and finally release. The static
 * instance is shared with EventHandler, which ignores messages once release has cleared it.
 */
package com.iflytek.pcconnector.newinput.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.asr.engine.RecognitionManager;
import com.iflytek.asr.engine.SemanticType;
import com.iflytek.asr.listener.RecognizeListener;
import com.iflytek.audio.PcmRecorder;
import com.iflytek.audio.RecordCallback;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.callback.AsrListener;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.callback.AsrParams;
import com.iflytek.update.info.DeviceInfo;
import com.iflytek.util.log.DebugLog;
import com.iflytek.vad.Vad2;

import java.util.ArrayList;

public class Recognizer implements RecordCallback {
    static Recognizer instance;
    long lastVolumeTime;
    boolean aborted;
    boolean closed;

    AsrParams config;
    AsrListener asrListener;
    DeviceInfo authInfo;
    RecognitionManager engine;

    RecognizerThread vadThread;
    PcmRecorder recorder;

    static final String TAG = Recognizer.class.getSimpleName();
    Handler handler;
    Context context;
    private int sampleRate = 16000;
    boolean sendFeatureData;
    /**
     * Field initializers run in declaration order, so this copies sampleRate's 16000. If it were
     * declared above sampleRate, it would read 0.
     */
    int currentSampleRate = this.sampleRate;
    long startTime;
    SemanticType asrType;
    boolean resultReceived;
    byte[] recorderLock = new byte[0];
    /**
     * Default only; startSession replaces it with config.getFramesPerDelivery().
     */
    int recordCount = 5;
    int timeout;
    private RecognizeListener recognizerCallback = new RecognizerCallback(this);
    ArrayList cachedAudio;
    private String pendingText;

    private Recognizer(Context context, AsrParams config) {
        this.handler = new EventHandler(this);

        this.context = context;
        this.config = config;
        this.authInfo = config.getDeviceInfo();
    }

    /**
     * Only the first call's context and config are used. Later calls return the same object and
     * ignore their arguments until release() clears instance.
     */
    public static synchronized Recognizer getInstance(Context context, AsrParams config) {
        if (instance == null) {
            instance = new Recognizer(context, config);
        }

        return instance;
    }

    public final void initEngine() {
        if (this.engine == null) {
            this.engine = new RecognitionManager(this.context, this.recognizerCallback, this.authInfo);
        }
    }

    /**
     * The per-session flags are reset even without an engine. The queue work below uses vadThread
     * without a null check, so startRecording must have run first. A null type falls back to sms,
     * which RecognizerCallback parses as an AsrResult.
     */
    public final void startSession(SemanticType asrType) {
        if (asrType == null) {
            asrType = SemanticType.sms;
        }
        this.asrType = asrType;
        this.currentSampleRate = this.sampleRate;
        this.lastVolumeTime = 0L;
        this.resultReceived = false;
        this.pendingText = null;

        if (this.engine != null) {
            this.engine.setPollInterval(this.config.getPollInterval());
            this.recordCount = this.config.getFramesPerDelivery();

            Vad2.setHeadTimeout();

            if (DebugLog.isEnabled()) {
                DebugLog.logDebug(TAG, "sleeptime " + this.config.getPollInterval() + ", mRecordCnt = " + this.recordCount);
            }

            if (this.cachedAudio == null) {
                this.cachedAudio = new ArrayList();
            } else {
                this.cachedAudio.clear();
            }

            // Emptying the queue before adding AUDIOBEGIN keeps audio or end events left over from
            // an earlier session out of this one.
            this.vadThread.clearMessages();

            Event event = new Event(this);
            event.type = AudioEvent.AUDIOBEGIN;
            this.vadThread.addMessage(event);
        }
    }

    public final void setListener(AsrListener listener) {
        this.asrListener = listener;
    }

    @Override
    public final void onAudioData(byte[] data, int length) {
        // Audio that arrives while closed is set is dropped. The first length bytes are copied so
        // the queued event does not depend on the caller's array after this returns; for example,
        // a length of 320 queues a new 320-byte array.
        if (!this.closed) {
            byte[] copy = new byte[length];
            System.arraycopy(data, 0, copy, 0, length);

            Event event = new Event(this);
            event.type = AudioEvent.AUDIOWRITE;
            event.data = copy;

            if (this.vadThread != null) {
                this.vadThread.addMessage(event);
            }
        }
    }

    /**
     * Does nothing until initEngine has created the engine. The worker thread is created and
     * started once and lasts across sessions; release() stops it, and the next startRecording
     * builds a new one.
     */
    public final void startRecording() {
        if (this.engine != null) {
            this.currentSampleRate = this.sampleRate = 16000;
            Vad2.initialize();

            if (this.vadThread == null) {
                this.vadThread = new RecognizerThread(this);
                this.vadThread.start();
                this.vadThread.setName("VadAndRecorderThread");
            }
            this.engine.initialize(this.authInfo.getAppId());
        }
    }

    // The VAD's 0 status: speech goes on. The recognizer answers in phrases itself, so there is
    // nothing to split here.
    final void splitSentence() {
    }

    // The session timeouts are applied once, for the engine's whole lifetime.
    final void applyTimeout() {
        this.timeout = 30000;
    }

    // Both modes send the audio as L16 PCM, as the session parameters name it (auf=audio/L16).
    static void useSmsMode() {
        if (instance != null) {
            instance.sendFeatureData = false;
        }
    }

    final void useDefaultMode() {
        this.sendFeatureData = false;
    }

    /**
     * The worker is stopped before the engine is released. instance is cleared even when no engine
     * existed, so the next getInstance builds a fresh Recognizer with the new context and config.
     */
    public final void release() {
        if (this.engine != null) {
            Vad2.release();

            if (this.vadThread != null) {
                this.vadThread.requestStop();
                this.vadThread = null;
            }

            this.engine.release();
            this.engine = null;
        }
        instance = null;
    }

    /**
     * Unlike cancel, this leaves queued audio in place and only adds AUDIOEND.
     */
    public final void stopRecording() {
        if (this.engine != null && this.vadThread != null) {
            Event event = new Event(this);
            event.type = AudioEvent.AUDIOEND;
            this.vadThread.addMessage(event);
        }
    }

    /**
     * The audio cache and the queue are cleared first, so ABORT is not queued behind pending
     * audio. aborted is raised before the event is queued.
     */
    public final void cancel() {
        if (this.engine != null && this.vadThread != null) {
            if (this.cachedAudio != null) {
                this.cachedAudio.clear();
            }

            this.vadThread.clearMessages();
            this.aborted = true;
            Event event = new Event(this);
            event.type = AudioEvent.ABORT;
            this.vadThread.addMessage(event);
        }
    }

    /**
     * Posts code 10, which EventHandler turns into the listener's onStop.
     */
    @Override
    public final void onVoiceStart() {
        this.handler.sendEmptyMessage(10);
    }

    /**
     * Queues AUDIOERROR and reports error 801011 to the listener through code 1. cancel() then
     * empties the cache and the queue and adds ABORT.
     */
    @Override
    public final void onSilenceTimeout() {
        this.vadThread.clearMessages();

        Event event = new Event(this);
        event.type = AudioEvent.AUDIOERROR;
        this.vadThread.addMessage(event);

        Message message = this.handler.obtainMessage(1, Integer.valueOf(801011));
        this.handler.sendMessage(message);

        cancel();
    }
}
