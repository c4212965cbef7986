package com.tortaro.vas.audiolib.jar.media;

/**
 * Runs the blocking decoder.play and then reports completion, also when play throws (a missing or
 * unreadable file). Nothing is reported if decoder is null.
 */
final class SpeexPlaybackThread extends Thread {
    final SpeexPlayer player;
    SpeexPlaybackThread(SpeexPlayer p) {
        player = p;
    }

    @Override
    public final void run() {
        try {
            if (player.decoder != null) {
                player.decoder.play();
                if (player.listener != null) {
                    player.listener.onFinished();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (player.listener != null) {
                player.listener.onFinished();
            }
        }
    }
}
