/*
 * Callback through which SpeexSession reports a finished recording file.
 */
package com.tortaro.vas.audiolib.jar.speex.session;

public abstract interface SpeexListener {
    /**
     * Called on the encoder thread once the .spx file is closed.
     */
    public abstract void notifySaved();
}
