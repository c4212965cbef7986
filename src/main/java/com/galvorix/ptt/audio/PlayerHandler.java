/*
 * Runs on VoicePlayer's own looper thread and drives playback through two messages. Message 11
 * plays the next queued clip; if a clip is still playing, it re-posts itself two seconds later.
 * Message 12 arrives once a clip's length has passed. It clears that clip's playing flag in the
 * message history and broadcasts the voice-message intent.
 */
package com.galvorix.ptt.audio;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.util.DateUtils;

final class PlayerHandler extends Handler {
    final VoicePlayer player;


    PlayerHandler(VoicePlayer player) {
        this.player = player;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 11:
                // Locks the handler, while playNextInQueue also takes the player's own lock.
                synchronized (this) {
                    if (player.enabled) {
                        if (player.isPlaying()) {
                            Message copy = new Message();
                            // A copy is sent because the looper recycles the incoming message once
                            // handleMessage returns.
                            copy.copyFrom(message);
                            player.handler.sendMessageDelayed(copy, 2000);
                        } else {
                            player.playNextInQueue();
                        }
                    }
                }
                break;

            case 12:

                if (message.obj != null) {
                    AppLog.error("ptt", "stop time:" + DateUtils.formatDateTime(System.currentTimeMillis()));
                    player.history.setPlaying((String) message.obj, false);
                    MyApplication.context.sendBroadcast(new Intent(
                            "com.tortaro.ppt.xmpp.ReceiveVoiceMsgNotFirst"));
                }
                break;

        }
    }
}
