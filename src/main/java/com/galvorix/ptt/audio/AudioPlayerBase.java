/*
 * Wraps one RecManager instance for recording and file playback, and subclasses reach it only
 * through these protected methods. stop and isPlaying call RecManager's static methods, not this
 * instance. active is written here but never read in this class.
 */
package com.galvorix.ptt.audio;

import com.galvorix.ptt.MyApplication;
import com.tortaro.vas.audiolib.jar.manager.RecManager;
import com.tortaro.vas.audiolib.jar.manager.RecordCallback;

public class AudioPlayerBase {

    private boolean active = false;
    private RecManager audioLib;

    protected AudioPlayerBase() {
        audioLib = new RecManager();
    }

    protected void stopRecording() {
        audioLib.stopRecorder();
    }

    protected void setListener(RecordCallback listener) {
        audioLib.setCallback(listener);
    }

    protected final void playFile(String path, long length) {
        audioLib.playFile(path, length);
    }

    protected void startRecording() {
        active = true;
        audioLib.startRecording(MyApplication.context);
    }

    protected void stop() {
        RecManager.stopSpeex();
        active = true;
    }

    /**
     * Reads RecManager's static playing flag, not the active field.
     */
    protected boolean isPlaying() {
        return RecManager.isPlaying();
    }


}
