/*
 * Runs the recognition engine on one worker thread. runLoop takes EventMessage items from a
 * blocking queue in arrival order and turns each event type into engine calls, reporting begin,
 * result chunks, errors, end of speech and upload results to the session's listener. INIT logs in
 * and SESSBEGIN begins an engine session. Each AUDIOWRITE feeds audio and polls once, AUDIOEND
 * closes input and polls until a final result, an error or a timeout, and ABORT and UNINIT tear
 * down. State is shared with the owning RecognitionManager through getState and setState,
 * resultOver, awaitingFirstResult and errorMessage, and because events run one at a time, a long
 * AUDIOEND poll holds back everything queued after it.
 */
package com.iflytek.asr.engine;

import java.util.concurrent.LinkedBlockingQueue;

import com.iflytek.asr.listener.RecognizeListener;
import com.iflytek.thread.LoopThread;

final class RecognizeThread extends LoopThread {
    /**
     * Unbounded queue of EventMessage items, filled through enqueue by other threads and drained
     * only by runLoop.
     */
    LinkedBlockingQueue queue = new LinkedBlockingQueue();
    final RecognitionManager session;

    RecognizeThread(RecognitionManager session) {
        this.session = session;
    }

    // Polls the engine for a result and forwards any result data to the listener.
    private ResultStatus processResult() {
        ResultStatus status = this.session.engine.getRecognizeResult();
        // noResult passes through with no callback; an error is only returned, and each caller
        // decides how to report it and whether to abort.
        switch (status) {
            case hasResult:
                this.session.stopAwaitingFirstResult();
                if (this.session.listener != null) {
                    this.session.listener.onResult(this.session.engine.getResultBytes(), false);
                }
                break;
            case resultOver:
                this.session.stopAwaitingFirstResult();
                if (this.session.listener != null) {
                    this.session.listener.onResult(this.session.engine.getResultBytes(), true);
                }
                // The listener gets the final chunk, with isLast true, before markResultOver runs.
                this.session.markResultOver();
                break;
            default:
                break;
        }
        return status;
    }

    /**
     * Drops pending events, such as audio queued after an end or abort, so they are not fed into
     * the next session. A release's UNINIT stays queued, so the teardown still runs.
     */
    public final void clearQueue() {
        this.queue.removeIf(message -> ((EventMessage) message).type != SessionEvent.UNINIT);
    }

    /**
     * Returns the queue's add result; the queue has no capacity bound, and runLoop handles this
     * event after every event added before it.
     */
    public final boolean enqueue(EventMessage message) {
        return this.queue.add(message);
    }

    @Override
    protected final void runLoop() {
        setPriority(Thread.MAX_PRIORITY);
        while (this.running) {
            EventMessage message;
            try {
                // take blocks until an event arrives; an interrupt only sends control back to the
                // running check, so the loop ends only once running is false.
                message = (EventMessage) this.queue.take();
                if (message == null) {
                    continue;
                }
            } catch (InterruptedException interrupted) {
                continue;
            }
            switch (message.type) {
                case UNINIT: {
                    // Teardown order: stop the message thread, release the session, end the engine
                    // session, then log out; the loop itself keeps running.
                    this.session.messageThread.requestStop();
                    this.session.release();
                    this.session.engine.endSession("unint\000");
                    this.session.engine.logout();
                    continue;
                }
                case INIT: {
                    // The login result is not checked here; SESSBEGIN later calls ensureLoggedIn
                    // before beginning a session.
                    this.session.engine.login(this.session.appId, this.session.loginTimeout);
                    continue;
                }
                case SESSBEGIN: {
                    // payload carries the params string and extra the grammar string, both cast
                    // without checks.
                    String paramsType = (String) message.payload;
                    String grammarType = (String) message.extra;
                    // A session begins only if login is confirmed and beginSession succeeds;
                    // either failure reports the engine error code and returns the state to
                    // INITED.
                    if (this.session.engine.ensureLoggedIn()
                            && this.session.engine.beginSession(paramsType, grammarType, this.session.sampleRate)) {
                        if (this.session.listener != null) {
                            this.session.listener.onBeginOfSpeech();
                        }
                        continue;
                    }
                    this.session.errorMessage = "onAsrBegin error";
                    if (this.session.listener != null) {
                        this.session.listener.onErrorCode(this.session.engine.getErrorCode());
                    }
                    this.session.setState(SessionState.INITED);
                    continue;
                }
                case AUDIOEND: {
                    // On a successful endAudio, results are polled until the loop below exits; on
                    // failure the error is reported once and no polling happens.
                    if (this.session.engine.endAudio()) {
                        // The silence timer starts when audio input ends and restarts at each
                        // hasResult.
                        long lastResultTime = System.currentTimeMillis();
                        // Leaves only on an engine error, 15 s with no new partial result, or when
                        // the final result is in, the thread stops or the state is ABORT or UNINIT.
                        while (!this.session.resultOver && this.running && this.session.getState() != SessionState.ABORT
                                && this.session.getState() != SessionState.UNINIT) {
                            ResultStatus status = processResult();
                            long now = System.currentTimeMillis();
                            // An error before any result goes to onErrorBeforeResult and a later
                            // one to onErrorCode; either way polling stops.
                            if (ResultStatus.error == status) {
                                this.session.errorMessage = "onAsrEnd.getResult error";
                                if (this.session.listener != null) {
                                    if (this.session.awaitingFirstResult) {
                                        this.session.listener.onErrorBeforeResult(this.session.engine.getErrorCode());
                                    } else {
                                        this.session.listener.onErrorCode(this.session.engine.getErrorCode());
                                    }
                                }
                                break;
                            }
                            if (ResultStatus.hasResult == status) {
                                this.session.stopAwaitingFirstResult();
                                lastResultTime = now;
                            }
                            // Example: last partial result at t=1000 ms and none since, so a poll
                            // at t=16001 ms gives elapsed 15001, over 15000, and the listener gets
                            // code 800004.
                            long elapsed = now - lastResultTime;
                            if (elapsed > 15000L) {
                                this.session.errorMessage = "onAsrEnd.getResult timeout";
                                if (this.session.listener != null) {
                                    this.session.listener.onErrorCode(800004);
                                }
                                break;
                            }
                            // Passing waitTimeout with no result yet is not fatal: it records
                            // maybetimeout and calls stopAwaitingFirstResult, and polling goes on.
                            if (this.session.awaitingFirstResult && elapsed > this.session.waitTimeout) {
                                this.session.stopAwaitingFirstResult();
                                this.session.errorMessage = "onAsrEnd.getResult maybetimeout";
                            }
                            // Waits in 20 ms sleeps, using integer division: pollInterval 100
                            // gives 6 sleeps, about 120 ms; pollInterval 0 gives a single 20 ms
                            // sleep.
                            int sleepCount = this.session.pollInterval / 20 + 1;
                            for (int j = 0; j < sleepCount; j++) {
                                try {
                                    Thread.sleep(20L);
                                } catch (InterruptedException sleepInterrupted) {
                                    // An interrupted sleep is printed and the remaining sleeps
                                    // still run, so an interrupt does not shorten the wait.
                                    sleepInterrupted.printStackTrace();
                                }
                            }
                        }
                    } else {
                        this.session.errorMessage = "onAsrEnd.endPutData error";
                        if (this.session.listener != null) {
                            if (this.session.awaitingFirstResult) {
                                this.session.listener.onErrorBeforeResult(this.session.engine.getErrorCode());
                            } else {
                                this.session.listener.onErrorCode(this.session.engine.getErrorCode());
                            }
                        }
                    }
                    // Every AUDIOEND, whether polling finished, failed or timed out, reads both
                    // flow counters, ends the engine session, calls onEndOfSpeech, drops queued
                    // events and returns to INITED.
                    this.session.engine.getUpFlow();
                    this.session.engine.getDownFlow();
                    this.session.engine.endSession("\000");
                    if (this.session.listener != null) {
                        this.session.listener.onEndOfSpeech();
                    }
                    clearQueue();
                    this.session.setState(SessionState.INITED);
                    continue;
                }
                case ABORT: {
                    // Pending events are dropped before the engine session is ended.
                    clearQueue();
                    if (this.session.listener != null) {
                        // The listener is read once into a local, so onEndOfSpeech reaches the
                        // instance seen at the null check; flow counters are read only when a
                        // listener exists.
                        RecognizeListener current = this.session.listener;
                        this.session.engine.getUpFlow();
                        this.session.engine.getDownFlow();
                        current.onEndOfSpeech();
                    }
                    this.session.engine.endSession("user abort\000");
                    this.session.setState(SessionState.INITED);
                    continue;
                }
                case AUDIOWRITE: {
                    byte[] audio = (byte[]) message.payload;
                    // extra holds the length passed with the buffer to putAudio, unboxed from an
                    // Integer.
                    int length = (Integer) message.extra;
                    // Audio is dropped without any callback when the session is INITED, in ABORT
                    // state, or its final result has come.
                    if (this.session.getState() != SessionState.INITED
                            && this.session.getState() != SessionState.ABORT
                            && !this.session.resultOver) {
                        // After each accepted chunk the engine is polled once, so partial results
                        // can arrive while audio is still being written; errors here go to
                        // onErrorCode even before the first result.
                        if (this.session.engine.putAudio(audio, length)) {
                            if (ResultStatus.error == processResult()) {
                                this.session.errorMessage = "getResult error";
                                if (this.session.listener != null) {
                                    this.session.listener.onErrorCode(this.session.engine.getErrorCode());
                                }
                                this.session.abortRecognize();
                            }
                            continue;
                        }
                        // A rejected chunk reports the engine error and aborts the recognition.
                        this.session.errorMessage = "putAudioData error";
                        if (this.session.listener != null) {
                            this.session.listener.onErrorCode(this.session.engine.getErrorCode());
                        }
                        this.session.abortRecognize();
                    }
                    continue;
                }
                case UPLOADCONTACT: {
                    // A comma is added only once joined is non-empty: {"", "Ann", "Bob"} gives ""
                    // then "Ann" then "Ann,Bob".
                    String[] contacts = (String[]) message.payload;
                    String joined = "";
                    for (int m = 0; m < contacts.length; m++) {
                        if (m != 0 && !joined.isEmpty()) {
                            joined = joined + ",";
                        }
                        joined = joined + contacts[m];
                    }
                    // Order matters: "/M" and "/W" go before bare slashes, so "Bob/M?" becomes
                    // "Bob"; stripping "/" first would leave "BobM".
                    String cleaned = joined.replace("/M", "").replace("/W", "").replace("/", "").replace("?", "");
                    if (this.session.listener != null) {
                        // With a listener, the upload result string is delivered through
                        // onUploadResult, or null if the upload failed.
                        if (this.session.engine.uploadContact(cleaned)) {
                            this.session.listener.onUploadResult(this.session.engine.getUploadResult());
                        } else {
                            this.session.listener.onUploadResult(null);
                        }
                    } else {
                        // Without a listener the upload still runs and its outcome is discarded.
                        this.session.engine.uploadContact(cleaned);
                    }
                    this.session.setState(SessionState.INITED);
                    continue;
                }
                // UPLOADUSERDATA, the one event type with no case, is ignored here.
                default:
                    continue;
            }
        }
    }
}
