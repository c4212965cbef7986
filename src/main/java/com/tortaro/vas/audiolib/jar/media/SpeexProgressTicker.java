package com.tortaro.vas.audiolib.jar.media;

/**
 * Counts elapsed seconds every 50 ms until the decoder's stop flag is set, then resets the count
 * to -1.
 */
final class SpeexProgressTicker implements Runnable {
    final SpeexPlayer player;
    SpeexProgressTicker(SpeexPlayer p) {
        player = p;
    }

    @Override
    public final void run() {
        //from 0s counting
        long base = System.currentTimeMillis();

        while (!player.isFinished()) {
            long now = System.currentTimeMillis();
            long diff = now - base;
            // Integer division truncates, e.g. 1,999 ms counts as 1 second.
            int pos = (int) (diff / 1000);
            player.elapsedSeconds = pos;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        player.elapsedSeconds = -1;
    }
}
