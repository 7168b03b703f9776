/*
 * Receives the recognition engine's callbacks and turns them into EventHandler messages, so
 * listener calls happen on the handler's thread. Parsed results go out as code 6 or 5 depending on
 * the session's SemanticType, upload messages go out as code 4 and errors as code 1. Errors also
 * clear the worker's queue of pending audio and queue AUDIOERROR in its place.
 */
package com.iflytek.pcconnector.newinput.audio;

import com.iflytek.asr.engine.ResultStatus;
import com.iflytek.asr.listener.RecognizeListener;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.callback.AsrParams;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.AsrResult;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.RecognitionResult;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.UrlResult;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.parser.MscDataParser;
import com.iflytek.util.log.DebugLog;

final class RecognizerCallback implements RecognizeListener {
    final Recognizer outer;

    RecognizerCallback(Recognizer recognizer) {
        this.outer = recognizer;
    }

    @Override
    public final void onResult(byte[] data, boolean isLast) {
        if (DebugLog.isEnabled()) {
            DebugLog.logInfo(Recognizer.TAG, "mAsrType = " + this.outer.asrType + ", isOver = " + isLast);
        }

        // The switch reads the asrType set by startSession, so results must not arrive before a
        // session has started.
        switch (this.outer.asrType) {
            case sms:
            case contact:
            case other:
                // sms, contact and other share one parser, and a null parse result is not posted.
                AsrResult asrResult = MscDataParser.parseAsrResult(data, isLast);
                if (asrResult != null) {
                    this.outer.handler.sendMessage(this.outer.handler.obtainMessage(6, asrResult));
                }
                break;
            case url:
                RecognitionResult recognitionResult = MscDataParser.parseUrlResult(data);
                // On the last packet the url result is always marked resultOver. If parsing gave
                // nothing, a placeholder with one empty URL at confidence 90 is posted instead, so
                // the final code-5 message never carries null, though earlier packets may.
                if ((recognitionResult == null) && (isLast)) {
                    recognitionResult = new RecognitionResult();
                    UrlResult urlResult = new UrlResult();
                    urlResult.urls = new String[]{""};
                    urlResult.confidence = 90;
                    recognitionResult.status = ResultStatus.resultOver;
                    recognitionResult.candidates.add(urlResult);
                } else if ((recognitionResult != null) && (isLast)) {
                    recognitionResult.status = ResultStatus.resultOver;
                }

                this.outer.handler.sendMessage(this.outer.handler.obtainMessage(5, recognitionResult));
                break;
            case keyword:
                RecognitionResult keywordResult = MscDataParser.parseTextResult(data, isLast);
                this.outer.handler.sendMessage(this.outer.handler.obtainMessage(5, keywordResult));
                break;
        }
    }

    @Override
    public final void onErrorBeforeResult(int errorCode) {
        onErrorCode(errorCode);
    }

    @Override
    public final void onBeginOfSpeech() {
        AsrParams params = this.outer.config;
    }

    @Override
    public final void onEndOfSpeech() {
        AsrParams params = this.outer.config;
    }

    @Override
    public final void onErrorCode(int errorCode) {
        // Errors are reported only while the worker thread exists. After release() sets vadThread
        // to null they are dropped.
        if (this.outer.vadThread != null) {
            this.outer.vadThread.clearMessages();

            Event event = new Event(this.outer);
            event.type = AudioEvent.AUDIOERROR;
            this.outer.vadThread.addMessage(event);

            this.outer.handler.sendMessage(this.outer.handler.obtainMessage(1, Integer.valueOf(errorCode)));
        }
    }

    @Override
    public final void onUploadResult(String message) {
        this.outer.handler.sendMessage(this.outer.handler.obtainMessage(4, message));
    }
}
