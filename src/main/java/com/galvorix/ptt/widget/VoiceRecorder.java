/*
 * Holds no state of its own and fetches the VoicePlayer singleton anew on each call, so a player
 * that has been replaced is the one used. start re-registers the listener before recording.
 * onRecorded re-enables playback, then starts the prompt, then uploads.
 */
package com.galvorix.ptt.widget;

import com.galvorix.ptt.activity.DialogueActivity;
import com.galvorix.ptt.api.TeamApi;
import com.galvorix.ptt.audio.VoicePlayer;
import com.tortaro.vas.audiolib.jar.manager.RecordCallback;

import java.io.File;

/**
 * Push-to-talk: start() records (the talk button; the volume keys start VoicePlayer directly and
 * release is VoicePlayer.stopRecording()). Registered as the recorder's callback, it gets every
 * finished recording on the encoder's thread, plays the prompt when "play_voioce_befor_send" is on
 * (playPrompt checks it) and uploads the file.
 */
public final class VoiceRecorder implements RecordCallback {

    public VoiceRecorder(DialogueActivity activity) {
        VoicePlayer.getInstance().setListener(this);
    }

    public final void start() {
        VoicePlayer player = VoicePlayer.getInstance();
        // a new player after VoicePlayer.destroy() has no callback yet
        player.setListener(this);
        player.startRecording();
    }

    @Override
    public final void onRecorded(String path, long duration) {
        // startRecording() and stopRecording() switched the player off for the recording (only a tap
        // on a row switches it on): the recording is over, so incoming voices play again
        VoicePlayer.getInstance().setEnabled(true);
        VoicePlayer.getInstance().playPrompt();
        // The duration is sent as its decimal text, so 700 becomes "700". The upload runs last,
        // after the player is re-enabled and the prompt has started.
        TeamApi.sendVoiceMessage(new File(path), String.valueOf(duration), true);
    }
}
