/*
 * Plays Speex files through a SpeexFileDecoder held by a single shared instance. getInstance
 * builds the instance and its decoder only when none exists. play clears the decoder's stop flag
 * and starts a decode thread and a progress thread. stop sets that flag and drops the instance, so
 * the next getInstance opens the new path. The decode thread reports completion to listener.
 */
package com.tortaro.vas.audiolib.jar.media;

import com.tortaro.vas.audiolib.jar.speex.decoder.SpeexFileDecoder;

import java.io.File;

public final class SpeexPlayer implements Player {
    private static SpeexPlayer instance = null;
    private String path = null;
    SpeexFileDecoder decoder = null;
    int elapsedSeconds = -1;
    CompletionListener listener = null;
    
    private long position;
    
    private SpeexPlayer(String p) {
        path = p;
        try {
            decoder = new SpeexFileDecoder(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is used only when the instance is created; an existing instance keeps its own path.
     */
    public static synchronized SpeexPlayer getInstance(String path) {
        if (instance == null) {
            instance = new SpeexPlayer(path);
        }
        return instance;
    }
    
    public static synchronized SpeexPlayer current() {
        return instance;
    }

    @Override
    public final void play() {
        decoder.setStopped(false);
        (new Thread(new SpeexPlaybackThread(this))).start();
        (new Thread(new SpeexProgressTicker(this))).start();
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
        decoder.setStopped(true);
        // With instance cleared, current() returns null, so RecManager.stopSpeex does nothing
        // until the next playFile.
        instance = null;
    }
    
    public final boolean isFinished() {
        return decoder.isStopped();
    }
}
