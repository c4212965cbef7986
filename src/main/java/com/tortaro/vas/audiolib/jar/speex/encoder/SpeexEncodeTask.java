/*
 * Producer and consumer: the recording thread calls putData, which copies samples into an
 * unbounded queue. run, on its own thread, regroups them into fixed 160-sample frames, encodes
 * each one and writes one packet per frame. setRunning(true) must come before run starts. If
 * running is false and the queue is empty, the loop never runs, and a header-only file is written
 * and reported.
 */
package com.tortaro.vas.audiolib.jar.speex.encoder;

import com.tortaro.vas.audiolib.jar.speex.session.SpeexSession;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encodes queued 8 kHz mono samples as 160-sample narrowband frames into an Ogg Speex file. After
 * setRunning(false) it drains the queue, closes the file and notifies the session.
 */
public final class SpeexEncodeTask implements Runnable {
    private static final int FRAME = 160;
    private final String path;
    private final SpeexSession session;
    private final LinkedBlockingQueue<short[]> queue = new LinkedBlockingQueue<short[]>();
    private volatile boolean running;

    public SpeexEncodeTask(String path, SpeexSession session) {
        this.path = path;
        this.session = session;
    }

    public final void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Copies the first size samples, as the caller reuses its buffer.
     */
    public final void putData(short[] data, int size) {
        queue.add(Arrays.copyOf(data, size));
    }

    @Override
    public final void run() {
        SpeexEncoder encoder = new SpeexEncoder();
        // Mode 0 narrowband, quality 8, 8000 Hz and one channel. The writer is told one frame per
        // packet without VBR. That frame count is what SpeexFileDecoder reads from byte 64 of the
        // header.
        encoder.init(0, 8, 8000, 1);
        OggSpeexWriter writer = new OggSpeexWriter(0, 8000, 1, 1, false);
        short[] frame = new short[FRAME];
        int filled = 0;
        try {
            writer.open(path);
            writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
            // Putting data happens before setRunning(false), so an empty queue then means done.
            while (running || !queue.isEmpty()) {
                // The 100 ms timeout makes the loop recheck running at least that often while no
                // data arrives.
                short[] data = queue.poll(100, TimeUnit.MILLISECONDS);
                for (int i = 0; data != null && i < data.length; ) {
                    // Copies as much as fits in the open frame. With 100 samples already in it and
                    // a 150-sample chunk, 60 samples complete the frame and the other 90 start the
                    // next one.
                    int n = Math.min(FRAME - filled, data.length - i);
                    System.arraycopy(data, i, frame, filled, n);
                    filled += n;
                    i += n;
                    if (filled == FRAME) {
                        encode(encoder, writer, frame);
                        filled = 0;
                    }
                }
            }
            if (filled > 0) {
                // The last partial frame is padded with silence.
                Arrays.fill(frame, filled, FRAME, (short) 0);
                encode(encoder, writer, frame);
            }
            writer.close();
            session.notifySaved();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void encode(SpeexEncoder encoder, OggSpeexWriter writer, short[] frame) throws IOException {
        // A narrowband frame takes at most 62 bytes.
        byte[] packet = new byte[FRAME];
        encoder.processData(frame, 0, FRAME);
        int len = encoder.getProcessedData(packet, 0);
        writer.writePacket(packet, 0, len);
    }
}
