/*
 * Notified when a Player's playback ends, whether normally or through an error.
 */
package com.tortaro.vas.audiolib.jar.media;

public abstract interface CompletionListener {
    public abstract void onFinished();
}
