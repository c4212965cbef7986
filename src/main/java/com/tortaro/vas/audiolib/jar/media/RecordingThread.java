/*
 * Captures 8 kHz mono 16-bit microphone audio in 160-sample frames and feeds them to a
 * SpeexEncodeTask on its own thread, which writes filePath. run starts the encoder, then waits on
 * a static lock until setRecording(true, ...) sets the flag and notifies it. The read loop lasts
 * until setRecording(false, ...) clears the flag. Once more than 60 s have passed since startTime,
 * LengthListener.onMaxLength is called and reading halts. On exit the AudioRecord is stopped and
 * released, and the encoder is told to finish.
 */
package com.tortaro.vas.audiolib.jar.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tortaro.vas.audiolib.jar.manager.RecManager;
import com.tortaro.vas.audiolib.jar.speex.encoder.SpeexEncodeTask;
import com.tortaro.vas.audiolib.jar.speex.session.SpeexSession;

public final class RecordingThread implements Runnable {
    private final int limit = 6000;

    /**
     * Volatile because setRecording writes it from another thread while the loop in run reads it
     * without the lock.
     */
    private volatile boolean recording;
    private SpeexSession encoderSession;
    private LengthListener listener;
    /**
     * Static, so every RecordingThread shares one monitor, and notify wakes just one waiter.
     */
    private static final Object lock = new Object();
    private String filePath = null;
    private int mode;
    
    public long startTime;

    public RecordingThread(String path, SpeexSession session, int mode) {
        encoderSession = session;
        filePath = path;
        this.mode = mode;
    }

    /**
     * Triples each sample into a new 160-sample array. The cast to short wraps values out of
     * range, so 20000 becomes 60000 and then -5536. An input longer than 160 samples throws
     * ArrayIndexOutOfBoundsException.
     */
    private static short[] amplify(short[] data) {
        short[] newData = new short[160];
        for (int i = 0; i < data.length; i++) {
            int newScale = (int) (data[i] * 3.0F);
            newData[i] = (short) newScale;
            RecManager.log(data[i] + "##################");
        }
        return newData;
    }

    public final void setListener(LengthListener listener) {
        this.listener = listener;
    }
    
    /**
     * Sets the flag and the start time under the lock and wakes run only when starting.
     */
    public final void setRecording(boolean isRecording, Long startTime) {
        if (lock != null) {
            synchronized (lock) {
                // Base time that the 60 s limit in run is measured from; set before run can wake.
                this.startTime = startTime.longValue();
                recording = isRecording;
                if (recording) {
                    lock.notify();
                }
            }
        }
    }

    @Override
    public final void run() {
        RecManager.log("SpeexRecorderThread start");
        // The encoder thread is started before the wait, so it is already running when the first
        // frame arrives.
        SpeexEncodeTask encoder = new SpeexEncodeTask(filePath, encoderSession);
        Thread encoderThread = new Thread(encoder);
        encoder.setRunning(true);
        encoderThread.start();
        synchronized (lock) {
            // If setRecording(true, ...) ran before this point, the flag is already set and no
            // wait happens. The loop also absorbs spurious wakeups.
            while (!recording) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // An interrupt during the wait ends this thread with an unchecked exception
                    // before any AudioRecord exists.
                    throw new IllegalStateException("Wait() interrupted!", e);
                }
            }
        }
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // At 8000 Hz, 160 samples is 20 ms of audio per read.
        int frameSize = 160;
        // The platform minimum sets the AudioRecord's internal buffer, and reads take 160 samples
        // at a time from it.
        int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        short[] buffer = new short[frameSize];
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        boolean readingStopped = false;

        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            readingStopped = true; //error case
        }

        long count = 0;

        for (; recording; ) {
            // After an error or the time limit, wait without reading until recording is switched off
            if (readingStopped) {
                continue;
            }
            // Blocks until samples are available, then returns either the count read or a negative
            // error code.
            int samplesRead = audioRecord.read(buffer, 0, buffer.length); //Fill buffer

            if (samplesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
            }
            if (samplesRead == AudioRecord.ERROR_BAD_VALUE) {
                throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
            }
            if (samplesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
            }

            if (count % 10 == 0) {
                for (int i = 0; i < buffer.length; i++) {
                    Math.abs(buffer[i]);
                }
            }
            count++;

            if (samplesRead > 0) {
                amplify(buffer);
                // Only the first samplesRead samples of buffer are valid.
                encoder.putData(buffer, samplesRead);
                long time = System.currentTimeMillis();
                // The limit is 60000 ms, counted from the startTime given by setRecording. For
                // example, a startTime of 1000 and a current time of 61001 is 60001 over the
                // start, which triggers it, while exactly 60000 does not. With SpeexRecorder as
                // the listener, onMaxLength calls stop, which clears recording on this thread
                // before the loop checks the flag again.
                if (time - startTime > 60000L) {
                    listener.onMaxLength(); //stop()
                    readingStopped = true;
                    continue;
                }
            }
        }
        try {
            // The finally block tells the encoder to finish and frees the microphone even if stop
            // throws.
            audioRecord.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            audioRecord.release();
            encoder.setRunning(false); // lets the encoder thread finish
        }
        RecManager.log("SpeexRecorderThread end");
    }
}
