/*
 * Stores each change of the settings switch under the paly_voice preference key and logs the new
 * state along with the result PrefsUtils.putBoolean reported.
 */
package com.galvorix.ptt.activity;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.widget.SwitchListener;

final class PlayVoiceSwitchListener implements SwitchListener {
    final SettingActivity activity;

    PlayVoiceSwitchListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onCheckedChanged(boolean isChecked) {
        AppLog.error("ptt", "set push falg " + isChecked + "_res:" + PrefsUtils.putBoolean("paly_voice", isChecked));
    }
}
