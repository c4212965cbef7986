/*
 * Records microphone audio to a timestamped .spx file under external storage. prepare builds a
 * SpeexSession and a RecordingThread for that path and registers itself with both. start stamps
 * startTime and launches the thread in recording state. stop turns startTime into the elapsed
 * milliseconds and signals the thread to end, and the 60 s limit reaches the same stop through
 * onMaxLength. When the session calls notifySaved, the path and duration go to the SaveListener.
 */
package com.tortaro.vas.audiolib.jar.media;

import android.content.Context;
import android.os.Environment;

import com.tortaro.vas.audiolib.jar.speex.session.SpeexListener;
import com.tortaro.vas.audiolib.jar.speex.session.SpeexSession;

import java.text.SimpleDateFormat;

public final class SpeexRecorder implements Recorder, LengthListener, SpeexListener {
    private Context context;
    private SpeexSession encoderSession;
    private RecordingThread recordingThread = null;
    private SaveListener saveListener = null;
    public String timestamp;
    public String filePath;
    public long startTime;

    public SpeexRecorder(Context c) {
        context = c;
    }

    @Override
    public final void start() {
        startTime = System.currentTimeMillis();
        // If prepare has not run, this is null and the new thread runs nothing.
        (new Thread(recordingThread)).start();
        if (recordingThread != null) {
            recordingThread.setRecording(true, Long.valueOf(startTime));
        }
    }
    
    @Override
    public final void setSaveListener(SaveListener listener) {
        this.saveListener = listener;
    }
    
    @Override
    public final void prepare(int mode) {
        long now = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        // The pattern runs down to milliseconds, so file names sort by time, and two recordings
        // made in the same millisecond get the same name.
        timestamp = sdf.format(now);

        filePath = Environment.getExternalStorageDirectory() + "/ptt/voice/" + timestamp + ".amr";
        encoderSession = new SpeexSession();
        // Only this .spx path reaches the RecordingThread and the save report.
        filePath = Environment.getExternalStorageDirectory() + "/ptt/voice/" + timestamp + ".spx";
        recordingThread = new RecordingThread(filePath, encoderSession, mode);
        // The session reports a finished save back through notifySaved.
        encoderSession.setListener(this);
        recordingThread.setListener(this);
    }

    @Override
    public final void stop() {
        // A second stop (the user's, after the 60 s limit stopped it) keeps the duration.
        if (recordingThread == null) {
            return;
        }
        // startTime now holds the recording duration
        if (startTime != 0L) {
            startTime = System.currentTimeMillis() - startTime;
        } else {
            startTime = 0L;
        }
        
        if (recordingThread != null) {
            recordingThread.setRecording(false, Long.valueOf(System.currentTimeMillis()));
            // Nulling the thread makes a second stop skip the signal and the duration.
            recordingThread = null;
        }
    }

    @Override
    public final void onMaxLength() {
        stop();
    }

    @Override
    public final void notifySaved() {
        if (saveListener != null) {
            saveListener.onSaved(filePath, startTime);
        }
    }
}
