/*
 * Singleton that plays queued voice clips one at a time on its own daemon looper thread. enqueue
 * adds maps holding url, length and, once known, filepath to a Vector shared with download tasks.
 * Message 11 on the handler calls playNextInQueue, which plays the head and schedules message 12
 * for when its length has passed. Recording, stop and setEnabled(false) cut playback off, and
 * destroy quits the looper and drops the singleton.
 */
package com.galvorix.ptt.audio;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.chat.ChatMessage;
import com.galvorix.ptt.db.GroupMessageDao;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.util.DateUtils;
import com.galvorix.ptt.util.PrefsUtils;
import com.tortaro.vas.audiolib.jar.manager.RecordCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public final class VoicePlayer extends AudioPlayerBase implements Runnable {
    /**
     * Created by getInstance and reset to null by destroy, so the next getInstance builds a new
     * player with a new thread.
     */
    private static VoicePlayer instance = null;
    /**
     * Gates enqueue and playNextInQueue. startRecording and stopRecording both set it to false.
     */
    boolean enabled = true;
    /**
     * Created on the player thread in run, so it can still be null just after construction.
     * enqueue, setEnabled, stop and destroy check it for null.
     */
    Handler handler;
    GroupMessageDao history = new GroupMessageDao();
    /**
     * Entries are HashMaps keyed "url", "length" and "filepath". The Vector is shared with
     * VoiceDownloadTask threads and set to null by destroy.
     */
    Vector queue = new Vector();
    private MediaPlayer mediaPlayer = null;
    private Thread thread = new Thread(this);

    private VoicePlayer() {
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Only the queue head is considered. A head still waiting for its download has no filepath, so
     * it stays and nothing after it plays. An entry marked "1" is removed unplayed. Holds the
     * player's lock, so destroy can't take the queue away halfway.
     */
    synchronized void playNextInQueue() {

        if (enabled && queue != null && queue.size() > 0) {
            HashMap map = (HashMap) queue.get(0);
            Object obj = map.get("filepath");
            if (obj != null) {

                String file = (String) obj;
                // "1" marks a failed download
                if (!file.equals("1")) {
                    AppLog.error("ptt", "play:" + file);
                    super.stop();
                    //
                    String url = (String) map.get("url");
                    String length = (String) map.get("length");
                    // length must be a decimal millisecond count; for example, "4500" schedules
                    // message 12 about 4.5 seconds later. A null or non-numeric value throws
                    // NumberFormatException on the player thread.
                    long duration = Long.valueOf(length).longValue();
                    if (url.startsWith("http:"))
                        history.markReaded(url);
                    super.playFile(file, Long.valueOf((String) map.get("length")).longValue());
                    history.setPlaying(url, true);
                    //
                    Message message = handler.obtainMessage(12);
                    message.obj = url;
                    handler.sendMessageDelayed(message, duration);
                    AppLog.error("ptt", "start time:" + DateUtils.formatDateTime(System.currentTimeMillis()) + " lenght:" + duration);
                    MyApplication.context.sendBroadcast(new Intent(
                            "com.tortaro.ppt.xmpp.ReceiveVoiceMsgNotFirst"));
                }
                // The head is removed whether it was played or marked failed. Message 12 later
                // clears its playing flag by url.
                queue.remove(map);
                // A later entry's download may have woken the player while this head was still
                // downloading; wake it again for what is left.
                if (queue.size() > 0)
                    handler.sendEmptyMessage(11);
            }
        } else {
            AppLog.error("ptt", "MyAudioManager:playAudio:disable");
        }
    }

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    @Override
    public final void stopRecording() {
        super.stopRecording();
        setEnabled(false);
    }

    /**
     * Queues each row's voice path and length in cursor order. The cursor is always closed. A row
     * that throws ends the loop, so the rows after it are not queued.
     */
    public final void loadHistory(Cursor cursor) {

        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                for (int i = 0; i < cursor.getCount(); i++) {
                    ChatMessage message = GroupMessageDao.parseMessage(cursor);
                    enqueue(message.voiceFilePath, message.voiceLength);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public final void setListener(RecordCallback listener) {
        super.setListener(listener);
    }

    /**
     * A local path is playable at once and triggers message 11 (or run does, when the handler is
     * not made yet). An http URL is queued without filepath and waits at the head until
     * VoiceDownloadTask fills it in. Null or empty URLs are ignored, and so is everything while
     * disabled.
     */
    public final void enqueue(String url, String length) {

        if (!enabled) {
            AppLog.error("ptt", "MyAudioManager:disable");
            return;
        }
        if (url == null || url.length() <= 0)
            return;

        AppLog.error("ptt", "--download voice url:" + url);
        HashMap map = new HashMap();
        map.put("url", url);
        map.put("length", length);
        if (!url.startsWith("http:")) {
            map.put("filepath", url);
            queue.add(map);
            if (handler != null)
                handler.sendEmptyMessage(11);
        } else {
            queue.add(map);
            TaskExecutor.getInstance().execute(new VoiceDownloadTask(this, url));
        }
    }

    /**
     * Drops pending message 11 in either direction but keeps the queue. Entries already waiting
     * stay put until something sends message 11 again.
     */
    public final synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (handler != null)
            handler.removeMessages(11);
    }

    @Override
    public final void startRecording() {
        // Clears the queue and disables playback before vibrating and starting the recorder, so no
        // queued clip starts during recording.
        stop();
        setEnabled(false);
        AppUtils.vibrate();
        super.startRecording();
    }

    @Override
    public final synchronized void stop() {

        if (handler != null) {
            handler.removeMessages(11);
        }

        if (queue != null && queue.size() > 0) {
            queue.clear();
        }
        super.stop();
    }

    @Override
    public final boolean isPlaying() {
        return super.isPlaying();
    }

    /**
     * Quits the looper first, so the player thread ends and no pending message 11 or 12 runs
     * afterwards. The queue's maps are cleared and the queue is nulled. Download tasks and this
     * instance then see no queue.
     */
    public final synchronized void destroy() {
        if (handler != null) {
            handler.removeMessages(11);
            handler.getLooper().quit();
        }

        super.setListener(null);
        super.stop();

        if (super.isPlaying()) {
            super.stop();
        }

        if (queue != null && queue.size() > 0) {
            for (int i = 0; i < queue.size(); i++) {
                HashMap map = (HashMap) queue.get(i);
                map.clear();
            }

            queue.clear();
            queue = null;
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();

        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        instance = null;
    }

    /**
     * Plays the bundled start sound when the "play_voioce_befor_send" preference is on and returns
     * its duration in milliseconds. Returns -1 when the preference is off and 0 when setup throws
     * IOException. One MediaPlayer is reused across calls via reset.
     */
    public final long playPrompt() {
        if (!PrefsUtils.getBoolean("play_voioce_befor_send")) {
            return -1;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }

        AssetFileDescriptor afd = MyApplication.context.getResources().openRawResourceFd(
                R.raw.start);

        long duration = 0;
        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd
                    .getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.prepare();
            mediaPlayer.start();
            duration = mediaPlayer.getDuration();
        } catch (IOException e) {
            // The player and the prompt's descriptor are freed before the player is dropped.
            mediaPlayer.release();
            mediaPlayer = null;
            try {
                afd.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        return duration;

    }

    @Override
    public final void run() {
        // prepare must come before the handler is created, since the handler binds to this
        // thread's looper. loop then blocks until destroy quits it.
        Looper.prepare();
        handler = new PlayerHandler(this);
        // Wakes the player for what was queued before the handler was made.
        if (queue != null && queue.size() > 0)
            handler.sendEmptyMessage(11);
        Looper.loop();
    }

}
