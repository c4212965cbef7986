/*
 * Reacts to the close broadcast that the settings screen registers for by showing that screen's
 * team search widget and starting a team search; any other action is ignored.
 */
package com.galvorix.ptt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CloseBroadcastReceiver extends BroadcastReceiver {
    final SettingActivity activity;

    CloseBroadcastReceiver(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ( "com.galvorix.ptt.close".equals(intent.getAction()) ){
            activity.doorWidget.setVisible(true);
            activity.doorWidget.openAndSearchTeam();
        }
    }
}
