package com.tortaro.vas.audiolib.jar.media;

/**
 * Runs the blocking encoder.play and then reports completion. Nothing is reported if encoder is
 * null or play throws.
 */
final class SpeexPlaybackThread extends Thread {
    final SpeexPlayer player;
    SpeexPlaybackThread(SpeexPlayer p) {
        player = p;
    }

    @Override
    public final void run() {
        try {
            if (player.encoder != null) {
                player.encoder.play();
                if (player.listener != null) {
                    player.listener.onFinished();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
