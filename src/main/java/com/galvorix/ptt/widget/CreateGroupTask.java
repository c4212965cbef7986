/*
 * Background job for TeamSearchWidget. It creates a group at the given coordinates with the stored
 * uid and sends the result to the widget's handler.
 */
package com.galvorix.ptt.widget;

import com.galvorix.ptt.api.TeamApi;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.util.PrefsUtils;

/**
 * Creates a group at this position off the UI thread and posts the outcome as message 1 with a
 * Boolean, read back on the handler's thread.
 */
final class CreateGroupTask implements Runnable {
    final TeamSearchWidget owner;
    final double latitude;
    final double longitude;

    CreateGroupTask(TeamSearchWidget teamSearchWidget, double latitude, double longitude) {
        this.owner = teamSearchWidget;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        // The returned instance is unused; the uid is read through PrefsUtils.
        AccountManager.getInstance();
        // Blocks this thread until createGroup returns. The coordinates go as String.valueOf, for
        // example 31.5 becomes "31.5".
        boolean result = TeamApi.createGroup(PrefsUtils.getString("uid"), String.valueOf(this.latitude), String.valueOf(this.longitude));
        this.owner.handler.sendMessage(this.owner.handler.obtainMessage(1, Boolean.valueOf(result)));
    }
}
