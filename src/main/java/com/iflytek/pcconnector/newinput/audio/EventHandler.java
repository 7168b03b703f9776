/*
 * Delivers recognition events to the Recognizer's AsrListener on the handler's thread. Recognizer
 * and RecognizerCallback post numeric codes with a payload in Message.obj, and handleMessage maps
 * codes to listener calls. The Handler is built without an explicit Looper in Recognizer's
 * constructor, so it runs on the looper of the thread that first called Recognizer.getInstance.
 */
package com.iflytek.pcconnector.newinput.audio;

import android.os.Handler;
import android.os.Message;

import com.iflytek.inputmethod.business.inputdecode.impl.asr.callback.AsrListener;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.callback.AsrParams;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.AsrResult;

final class EventHandler extends Handler {
    final Recognizer outer;

    EventHandler(Recognizer recognizer) {
        this.outer = recognizer;
    }

    @Override
    public final void handleMessage(Message message) {
        // After release() clears the static instance, messages still queued are dropped and do not
        // reach the listener of a released recognizer.
        if (Recognizer.instance == null) {
            return;
        }

        switch (message.what) {
            // Code 10 is what Recognizer.onVoiceStart posts, and here it becomes onStop.
            case 10:
                if (this.outer.asrListener != null) {
                    this.outer.asrListener.onStop();
                }
                break;
            case 6:
                AsrResult asrResult = (AsrResult) message.obj;

                if (this.outer.asrListener != null) {
                    this.outer.asrListener.onResult(asrResult);
                }
                break;
            case 5:
                if (this.outer.asrListener != null) {
                    AsrListener listener = this.outer.asrListener;
                    Object keywords = message.obj;
                }
                break;
            case 4:
                AsrParams params = this.outer.config;
                Object errorInfo = message.obj;
                break;
            // Code 1 carries a boxed Integer error code, such as 801011 from onSilenceTimeout,
            // which is unboxed and passed to onError; any other obj type makes the cast throw.
            case 1:
                int errorCode = ((Integer) message.obj).intValue();

                if (this.outer.asrListener != null) {
                    this.outer.asrListener.onError(errorCode);
                }
                break;
            case 2:
                if (this.outer.asrListener != null) {
                    this.outer.asrListener.onStart();
                }
                break;
            // Code 3 also expects an Integer in obj, the volume value.
            case 3:
                if (this.outer.asrListener != null) {
                    this.outer.asrListener.onVolume(((Integer) message.obj).intValue());
                }
                break;
        }
    }
}
