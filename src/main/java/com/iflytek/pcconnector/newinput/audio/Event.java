/*
 * A unit of work for RecognizerThread's queue, made of an AudioEvent kind and an optional payload.
 */
package com.iflytek.pcconnector.newinput.audio;

final class Event {
    public AudioEvent type;
    public Object data;
    final Recognizer outer;

    Event(Recognizer recognizer) {
        this.outer = recognizer;
    }
}
