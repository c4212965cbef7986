/*
 * Persists the settings switch state under play_voioce_befor_send as soon as it changes, then logs
 * the new value together with the boolean returned by PrefsUtils.putBoolean.
 */
package com.galvorix.ptt.activity;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.widget.SwitchListener;

final class PlayVoiceBeforeSendListener implements SwitchListener {
    final SettingActivity activity;

    PlayVoiceBeforeSendListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onCheckedChanged(boolean isChecked) {
        AppLog.error("ptt", "set push falg " + isChecked + "_res:" + PrefsUtils.putBoolean("play_voioce_befor_send", isChecked));
    }
}
