/*
 * Listens for the close broadcast and, only for that action, makes the team member screen's dialog
 * cancelable and dismisses it; every time it fires it writes a line to the log at error level.
 */
package com.galvorix.ptt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvorix.ptt.AppLog;

final class MyTeamMemberCloseReceiver extends BroadcastReceiver {
    final MyTeamMemberActivity activity;

    MyTeamMemberCloseReceiver(MyTeamMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.galvorix.ptt.close".equals(intent.getAction())) {
            AppLog.error("ptt", "--------broadvase  myteam member");
            this.activity.dialog.setCancelable(true);
            this.activity.dialog.dismiss();
        }
    }
}
