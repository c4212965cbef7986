/*
 * Coordinates voice recording and playback. startRecording creates a SpeexRecorder and runs its
 * prepare, setSaveListener and start on a new thread through run. stopRecorder ends capture, and
 * the later onSaved hands the path and length to the RecordCallback. playFile chooses a player
 * from the file extension, registers this object for completion, and starts it. The static playing
 * and recording flags are shared by every RecManager and are cleared by the stop calls and by the
 * callbacks.
 */
package com.tortaro.vas.audiolib.jar.manager;

import android.content.Context;
import android.util.Log;

import com.tortaro.vas.audiolib.jar.media.AudioPlayer;
import com.tortaro.vas.audiolib.jar.media.CompletionListener;
import com.tortaro.vas.audiolib.jar.media.Player;
import com.tortaro.vas.audiolib.jar.media.Recorder;
import com.tortaro.vas.audiolib.jar.media.SaveListener;
import com.tortaro.vas.audiolib.jar.media.SpeexPlayer;
import com.tortaro.vas.audiolib.jar.media.SpeexRecorder;

public final class RecManager implements CompletionListener, SaveListener, Runnable {
    public static void log(String msg) {
        Log.d("tag_RecManager", msg);
    }
    
    /**
     * Static, so one pair of flags serves the whole process. They are set when work starts and
     * cleared by stopSpeex, onFinished, stopRecorder or onSaved.
     */
    public static boolean playing = false;
    public static boolean recording = false;
    
    /**
     * Replaced on each startRecording, so stopRecorder reaches only the latest recorder.
     */
    private Recorder recorder;
    private int mode;
    private RecordListener listener;
    private RecordCallback callback;

    public final void setCallback(RecordCallback cb) {
        this.callback = cb;        
    }

    /**
     * Mode 1 is passed to the recorder's prepare. The recorder is configured and started on
     * a new thread, so this returns at once.
     */
    public final void startRecording(Context context) {
        mode = 1;
        recording = true;
        recorder = new SpeexRecorder(context);
        (new Thread(this)).start();
    }

    /**
     * Only Speex playback is stopped here, because an AudioPlayer started by playFile is not
     * touched. The playing flag is still cleared.
     */
    public static void stopSpeex() {
        Player p = null;
        if (SpeexPlayer.current() != null) {
            p = SpeexPlayer.current();
        }
        if (p != null) {
            p.stop();
        }
        playing = false;
    }

    public static boolean isPlaying() {
        return playing;
    }

    public final void playFile(String path, long startTime) {
        playing = true;
        // Takes the text after the last dot, so "a/b.spx" gives "spx" and goes to SpeexPlayer.
        // With no dot, lastIndexOf is -1 and the whole path is compared. The match is
        // case-sensitive, so "MP3" also goes to SpeexPlayer.
        String ext = path.substring(path.lastIndexOf(".") + 1, path.length());
        boolean useMediaPlayer = false;
        if (ext != null) {
            if (ext.equals("mp3") || ext.equals("amr")) {
                useMediaPlayer = true;
            }
        }
        Player player = null;
        if (useMediaPlayer) {
            player = AudioPlayer.getInstance(path);
        } else {
            // getInstance returns an existing instance unchanged, and that instance keeps the path
            // it was created with until its stop clears it.
            player = SpeexPlayer.getInstance(path);
        }
        player.setPosition(startTime);
        // End of playback comes back through onFinished, which clears playing.
        player.setListener(this);
        player.play();
    }

    public final void stopRecorder() {
        if (recorder != null) {
            recorder.stop();
        }
        recording = false;
    }

    @Override
    public final void onSaved(String path, long length) {
        // A missing callback is skipped, but recording is still cleared. Length is the duration in
        // milliseconds that SpeexRecorder.stop computed.
        if (callback != null) {
            callback.onRecorded(path, length);
        }
        recording = false;
    }

    @Override
    public final void onFinished() {
        if (listener != null) {
            RecordListener finishedListener = listener;
        }
        playing = false;
    }

    @Override
    public final void run() {
        log("RecManager run start: " + recorder);
        if (recorder != null) {
            // prepare builds the recording thread that start launches, so it must run first.
            // The save listener is set before start so the save can be reported.
            recorder.prepare(mode);
            recorder.setSaveListener(this);
            recorder.start();
        }
        log("RecManager run end: " + recorder);
    }
}
