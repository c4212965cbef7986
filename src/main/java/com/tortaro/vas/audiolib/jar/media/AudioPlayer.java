/*
 * Plays mp3 or amr files through Android's MediaPlayer with a single shared instance. getInstance
 * releases any previous MediaPlayer, creates a new one in a static field and records the path.
 * play then sets the source, prepares synchronously, starts, and launches a PlaybackTicker.
 * Completion, error and most info events lead to onPlaybackEnd, which stops and releases the
 * player before notifying the CompletionListener. getInstance must be called before each play,
 * because stop and failed starts leave the player null.
 */
package com.tortaro.vas.audiolib.jar.media;

import android.media.MediaPlayer;

public final class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, Player {
    private String tag = "HaaPlayer";
    private long position;
    /**
     * Static and shared, and null after stop or a failed play until the next getInstance.
     */
    private static MediaPlayer player;
    private static AudioPlayer instance;
    private static String dataSource;
    private CompletionListener listener;
    /**
     * Whole seconds since play, written by PlaybackTicker, and -1 when no playback is running.
     */
    int elapsedSeconds = -1;
    /**
     * Volatile because the ticker thread polls it through isStopped.
     */
    private volatile boolean playing;

    public static synchronized AudioPlayer getInstance(String path) {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        // A fresh MediaPlayer is needed on each call because stop releases the previous one and
        // nulls it. One still playing is released here.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        dataSource = path;
        return instance;
    }

    /**
     * Stopping first clears playing, so the ticker loop ends before the listener runs.
     */
    private void onPlaybackEnd() {
        stop();
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public final void play() {
        try {
            player.setDataSource(dataSource);
            player.setOnCompletionListener(this);
            player.setOnInfoListener(this);
            player.setOnErrorListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Set before the ticker starts so that its loop does not see a stopped player and exit
            // at once.
            playing = true;
            player.prepare();
            player.start();
            (new Thread(new PlaybackTicker(this))).start();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing plays: the player is released (stop can't be called before prepare) and
            // the listener told, as at the end of a file.
            playing = false;
            player.release();
            player = null;
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    @Override
    public final void setPosition(long position) {
        this.position = position;
    }

    @Override
    public final void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void stop() {
        // The null check makes a repeated stop do nothing, for example an explicit stop followed
        // by a completion event.
        if (player != null) {
            playing = false;
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    public final boolean isStopped() {
        return !playing;
    }

    @Override
    public final void onCompletion(MediaPlayer p) {
        onPlaybackEnd();
    }

    @Override
    public final boolean onError(MediaPlayer p, int what, int extra) {
        onPlaybackEnd();
        return false;
    }

    @Override
    public final boolean onInfo(MediaPlayer p, int what, int extra) {
        // Any info other than (MEDIA_INFO_UNKNOWN, 902) ends playback
        if (what != MediaPlayer.MEDIA_INFO_UNKNOWN || extra != 902) {
            onPlaybackEnd();
        }
        return false;
    }
}
