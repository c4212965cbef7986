/*
 * Holds at most one SpeexListener. notifySaved does nothing until setListener has supplied one, so
 * the listener must be set before encoding ends.
 */
package com.tortaro.vas.audiolib.jar.speex.session;

/**
 * Links a SpeexEncodeTask to the recorder that waits for its file.
 */
public final class SpeexSession {
    private SpeexListener listener;

    public final void setListener(SpeexListener listener) {
        this.listener = listener;
    }

    public final void notifySaved() {
        if (listener != null) {
            listener.notifySaved();
        }
    }
}
