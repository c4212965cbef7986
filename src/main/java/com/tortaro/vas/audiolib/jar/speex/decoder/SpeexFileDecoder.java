/*
 * Reads an Ogg stream packet by packet with its own page parser, nextPacket, and skips the two
 * Speex header packets after taking the frame count from the first. Each audio packet goes to the
 * JSpeex decoder, and every decoded frame's PCM is written to a streaming AudioTrack. The parser
 * keeps its position in segmentCount and segmentIndex, so packets come out in order across calls
 * and across page boundaries. The volatile stopped flag is the only state shared with other
 * threads.
 */
package com.tortaro.vas.audiolib.jar.speex.decoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.xiph.speex.SpeexDecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes an Ogg Speex (8 kHz narrowband mono) file and plays it through an AudioTrack. play
 * blocks until the end or until setStopped(true), and leaves the stopped flag set.
 */
public final class SpeexFileDecoder {
    private final File file;
    /**
     * volatile, so a setStopped call from another thread is seen by the loops in play, which check
     * the flag before each packet and each frame.
     */
    private volatile boolean stopped;
    private final byte[] segments = new byte[255];
    private int segmentCount;
    private int segmentIndex;

    public SpeexFileDecoder(File file) {
        this.file = file;
    }

    public final void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final void play() throws IOException {
        int size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            SpeexDecoder decoder = new SpeexDecoder();
            // Mode 0 is narrowband, at 8000 Hz with one channel, matching the AudioTrack. true
            // turns on the decoder's perceptual enhancement.
            decoder.init(0, 8000, 1, true);
            // bytes (little-endian 16-bit), as AudioTrack's byte form takes them
            byte[] pcm = new byte[640];
            int frames = 1;
            // Clears the parser's page state so that the first nextPacket call reads a page
            // header.
            segmentCount = segmentIndex = 0;
            track.play();
            byte[] packet;
            // If stopped is already true, as it is after an earlier play, nothing is read. Call
            // setStopped(false) before playing again.
            for (int count = 0; !stopped && (packet = nextPacket(in)) != null; count++) {
                if (count == 0) {
                    // Speex header: frames_per_packet at byte 64.
                    frames = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getInt(64);
                }
                if (count < 2) {
                    continue; // header and comment
                }
                decoder.processData(packet, 0, packet.length);
                for (int i = 0; i < frames && !stopped; i++) {
                    if (i > 0) {
                        // After the packet's first frame, processData(false) decodes the next
                        // frame from the same bits, so with frames = 2 one packet gives two
                        // writes.
                        decoder.processData(false);
                    }
                    // Each write is one frame's PCM: 320 bytes for a 160-sample narrowband frame.
                    track.write(pcm, 0, decoder.getProcessedData(pcm, 0));
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            // The finally block runs on a normal end, on a stop and on an exception. So the file
            // and the track are released, and isStopped reports true afterwards.
            track.stop();
            track.release();
            stopped = true;
        }
    }

    /**
     * Returns the next Ogg packet (joined across pages by its 255 lacing values), or null at the end.
     */
    private byte[] nextPacket(DataInputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            // A page header is 27 bytes, with the capture pattern in bytes 0 to 3 and the segment
            // count in byte 26; the other fields are read but not checked. An end of file is
            // accepted only here, at a page boundary. An end inside a page throws EOFException.
            if (segmentIndex == segmentCount) {
                byte[] header = new byte[27];
                try {
                    in.readFully(header);
                } catch (EOFException e) {
                    return null;
                }
                if (!"OggS".equals(new String(header, 0, 4, "ISO-8859-1"))) {
                    throw new StreamCorruptedException("not an Ogg page");
                }
                // Masking reads the byte as 0 to 255, which is why segments has room for 255
                // lacing values.
                segmentCount = header[26] & 0xff;
                segmentIndex = 0;
                in.readFully(segments, 0, segmentCount);
                // A page with zero segments just loops on to the next page header.
                continue;
            }
            int len = segments[segmentIndex++] & 0xff;
            byte[] data = new byte[len];
            in.readFully(data);
            out.write(data);
            // A lacing value of 255 means the packet continues in the next segment, possibly on
            // the next page, while out keeps the bytes read so far. Values 255, 255, 10 give a
            // 520-byte packet.
            if (len < 255) {
                return out.toByteArray();
            }
        }
    }
}
