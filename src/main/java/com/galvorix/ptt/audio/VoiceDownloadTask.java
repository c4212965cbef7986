/*
 * Looks up the local file for a voice URL on a worker thread and records the result in each
 * matching queue entry. An existing file's absolute path becomes the entry's filepath; otherwise
 * "1" is stored, and playNextInQueue drops that entry unplayed. Each match then wakes the player
 * with message 11.
 */
package com.galvorix.ptt.audio;

import com.galvorix.ptt.voice.VoiceFiles;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

final class VoiceDownloadTask implements Runnable {
    final VoicePlayer player;

    final String url;

    VoiceDownloadTask(VoicePlayer player, String url) {
        this.player = player;
        this.url = url;
    }

    @Override
    public final void run() {
        File voiceFile = VoiceFiles.getVoiceFile(url);

        // Read once, as destroy may null the field; its lock keeps the player thread from removing
        // entries while this walks them.
        Vector queue = player.queue;
        if (queue != null && queue.size() > 0) {
            synchronized (queue) {
                for (int i = 0; i < queue.size(); i++) {
                    HashMap map = (HashMap) queue.get(i);
                    Object obj = map.get("url");
                    // Matches by suffix, so an entry whose url merely ends with this url is
                    // updated too. Each match sends its own message 11.
                    if (obj != null && ((String) obj).endsWith(url)) {

                        if (voiceFile != null && voiceFile.exists()) {
                            map.put("filepath", voiceFile.getAbsolutePath());
                        } else {
                            map.put("filepath", "1");
                        }
                        if (player.handler != null)
                            player.handler.sendEmptyMessage(11);
                    }
                }
            }
        }

    }
}
