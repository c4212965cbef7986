/*
 * Playback operations that RecManager uses for both AudioPlayer and SpeexPlayer.
 */
package com.tortaro.vas.audiolib.jar.media;

public interface Player {
    void play();
    void setPosition(long startTime);
    void setListener(CompletionListener compListener);
    void stop();
}
