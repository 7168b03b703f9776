/*
 * Runs a speech-recognition session through one background RecognizeThread. Each public call
 * checks and updates the SessionState under this object's lock, then queues an EventMessage that
 * carries a SessionEvent and its arguments. The expected order is initialize, then beginRecognize,
 * then any number of writeAudio calls, then stopRecognize or abortRecognize, and finally release.
 * Failures to queue are reported at once to the listener through onErrorCode, and the state falls
 * back to INITED so a new session can begin.
 */
package com.iflytek.asr.engine;

import android.content.Context;

import com.iflytek.asr.listener.RecognizeListener;
import com.iflytek.update.info.DeviceInfo;

public final class RecognitionManager {
    MscEngine engine;
    RecognizeListener listener = null;
    int loginTimeout = 15000;
    int waitTimeout = 4000;
    RecognizeThread messageThread = null;
    private SessionState state = SessionState.UNINIT;
    boolean resultOver = false;
    boolean awaitingFirstResult = true;
    String appId = null;
    String errorMessage = null;
    int sampleRate = 16000;
    private byte[] lock = new byte[0];
    int pollInterval = 200;

    public RecognitionManager(Context context, RecognizeListener recognizeListener, DeviceInfo deviceInfo) {
        this.engine = new MscEngine(context, deviceInfo);
        this.listener = recognizeListener;
    }

    /**
     * Both this and getState are synchronized, so a state written by one caller thread is visible
     * to another thread that reads it through getState.
     */
    synchronized void setState(SessionState sessionState) {
        this.state = sessionState;
    }

    // A result arrived, or the wait for one ran out: later errors go to onErrorCode.
    final void stopAwaitingFirstResult() {
        this.awaitingFirstResult = false;
    }

    // The final result has come: RecognizeThread stops polling for this session.
    final void markResultOver() {
        this.resultOver = true;
    }

    public final void clearMessages() {
        if (this.messageThread != null) {
            this.messageThread.clearQueue();
        }
    }

    final synchronized SessionState getState() {
        return this.state;
    }

    public final void setLongEosTimeout() {
        if (this.engine != null) {
            this.engine.setLongEosTimeout();
        }
    }

    public final void setLanguage(int language) {
        if (this.engine != null) {
            this.engine.setLanguage(language);
        }
    }

    /**
     * A second call reuses the running thread and does not start another one. The state is forced
     * to INITED whatever it was before, and a new INIT event is queued each time.
     */
    public final synchronized void initialize(String appId) {
        this.appId = appId;
        this.loginTimeout = 15000;
        if (this.messageThread == null) {
            this.messageThread = new RecognizeThread(this);
            this.messageThread.start();
            this.messageThread.setName("MscProcessThread");
        }
        setState(SessionState.INITED);
        EventMessage eventMessage = new EventMessage(this);
        eventMessage.type = SessionEvent.INIT;
        this.messageThread.enqueue(eventMessage);
    }

    /**
     * Audio is accepted only in SESSBEGIN. Before beginRecognize, or after stopRecognize or
     * abortRecognize, it is dropped with no error. The array reference itself is queued, not a
     * copy.
     */
    public final synchronized void writeAudio(byte[] data, int length) {
        if (this.state == SessionState.SESSBEGIN && this.messageThread != null) {
            EventMessage eventMessage = new EventMessage(this);
            eventMessage.type = SessionEvent.AUDIOWRITE;
            eventMessage.payload = data;
            eventMessage.extra = length;
            this.messageThread.enqueue(eventMessage);
        }
    }

    /**
     * Only allowed from INITED: any other state reports 801007, and a missing thread reports
     * 801008. On success the per-session flags are reset and the state moves to SESSBEGIN before
     * the event is queued, so writeAudio calls made right after this returns are accepted.
     */
    public final synchronized boolean beginRecognize(String paramsType, String grammarType, int sampleRate) {
        boolean queued = false;
        if (getState() != SessionState.INITED) {
            this.errorMessage = "beginRecognize.mStatus=" + getState();
            if (this.listener != null) {
                this.listener.onErrorCode(801007);
            }
        } else if (this.messageThread == null) {
            this.errorMessage = "beginRecognize.mMessageProcess=null";
            if (this.listener != null) {
                this.listener.onErrorCode(801008);
            }
        } else {
            this.sampleRate = sampleRate;
            this.resultOver = false;
            this.awaitingFirstResult = true;
            this.errorMessage = null;
            setState(SessionState.SESSBEGIN);
            EventMessage eventMessage = new EventMessage(this);
            eventMessage.type = SessionEvent.SESSBEGIN;
            eventMessage.payload = paramsType;
            eventMessage.extra = grammarType;
            // If the queue rejects the event, the state goes back to INITED so beginRecognize can
            // be called again.
            if (this.messageThread.enqueue(eventMessage)) {
                queued = true;
            } else {
                this.errorMessage = "AddBeginMessage failure";
                if (this.listener != null) {
                    this.listener.onErrorCode(801006);
                }
                setState(SessionState.INITED);
            }
        }
        return queued;
    }

    public final void resetSessionFlag() {
        if (this.engine != null) {
            this.engine.resetSessionFlag();
        }
    }

    public final void setPollInterval(int millis) {
        this.pollInterval = millis;
    }

    public final void disableWbest() {
        if (this.engine != null) {
            this.engine.disableWbest();
        }
    }

    /**
     * Any active session is aborted first, so the ABORT event is queued ahead of UNINIT. Nothing
     * happens if the thread was never started or the state is already UNINIT.
     */
    public final synchronized void release() {
        if (!(this.messageThread == null || SessionState.UNINIT == getState())) {
            abortRecognize();
            setState(SessionState.UNINIT);
            EventMessage eventMessage = new EventMessage(this);
            eventMessage.type = SessionEvent.UNINIT;
            this.messageThread.enqueue(eventMessage);
        }
    }

    /**
     * Does nothing unless the state is SESSBEGIN. Moving to AUDIOEND right away makes writeAudio
     * ignore any audio that arrives later.
     */
    public final synchronized void stopRecognize() {
        if (getState() == SessionState.SESSBEGIN) {
            if (this.messageThread == null) {
                this.errorMessage = "stopRecognize.mMessageProcess=null";
                if (this.listener != null) {
                    this.listener.onErrorCode(801008);
                }
            } else {
                setState(SessionState.AUDIOEND);
                EventMessage eventMessage = new EventMessage(this);
                eventMessage.type = SessionEvent.AUDIOEND;
                if (!this.messageThread.enqueue(eventMessage)) {
                    this.errorMessage = "AddStopMessage failure";
                    if (this.listener != null) {
                        this.listener.onErrorCode(801006);
                    }
                    setState(SessionState.INITED);
                }
            }
        }
    }

    /**
     * Skipped when the state is INITED or ABORT. Before initialize the state is UNINIT and the
     * thread is null, so a call at that point reports 801008.
     */
    public final synchronized void abortRecognize() {
        if (!(this.state == SessionState.INITED || this.state == SessionState.ABORT)) {
            if (this.messageThread == null) {
                this.errorMessage = "abortRecognize.mMessageProcess=null";
                if (this.listener != null) {
                    this.listener.onErrorCode(801008);
                }
            } else {
                // The queue is cleared before ABORT is added, so leftover audio or stop events are
                // not queued ahead of it.
                this.messageThread.clearQueue();
                setState(SessionState.ABORT);
                EventMessage eventMessage = new EventMessage(this);
                eventMessage.type = SessionEvent.ABORT;
                if (!this.messageThread.enqueue(eventMessage)) {
                    this.errorMessage = "AddAbortMessage failure";
                    if (this.listener != null) {
                        this.listener.onErrorCode(801006);
                    }
                    setState(SessionState.INITED);
                }
            }
        }
    }
}
