/*
 * Runs on its own thread during AudioPlayer playback. Every 50 ms it writes the whole seconds
 * since start into elapsedSeconds, so 2,499 ms gives 2. When isStopped becomes true it resets the
 * value to -1.
 */
package com.tortaro.vas.audiolib.jar.media;

final class PlaybackTicker implements Runnable {
    final AudioPlayer player;
    PlaybackTicker(AudioPlayer p) { player = p; }

    @Override
    public final void run() {
        //from 0s counting
        long base = System.currentTimeMillis();

        while (!player.isStopped()) {
            long now = System.currentTimeMillis();
            long diff = now - base;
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
