/*
 * Background job for ChooseIdentityActivity. It calls TeamApi.createGroup with the stored uid and
 * this position, then reports the outcome to the activity's handler.
 */
package com.galvorix.ptt.activity;

import com.galvorix.ptt.api.TeamApi;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.util.PrefsUtils;

/**
 * Creates a group at this position for the stored uid. It posts message 1 with the Boolean result to
 * the activity's handler. Coordinates go as decimal strings, e.g. 31.5 → "31.5".
 */
final class CreateGroupTask implements Runnable {
    final ChooseIdentityActivity activity;
    final double                 latitude;
    final double                 longitude;

    CreateGroupTask(ChooseIdentityActivity activity, double latitude, double longitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run() {
        AccountManager.getInstance();
        // createGroup runs on the executor thread and blocks it until it returns. The uid is read
        // at run time, not when the task was built.
        boolean  ret = TeamApi.createGroup(PrefsUtils.getString("uid"),String.valueOf(latitude),String.valueOf(longitude));
        // obtainMessage(1, ret) boxes ret, so the handler finds a Boolean in obj.
        activity.handler.sendMessage(activity.handler.obtainMessage(1, ret));
    }
}
