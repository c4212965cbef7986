/*
 * Switches the search screen's mode on the search refresh broadcast: mode 1 when the extra
 * teamModeWind is true, mode 2 when it is false or absent.
 */
package com.galvorix.ptt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class SearchRefreshReceiver extends BroadcastReceiver {
    final SearchTeamActivity activity;

    SearchRefreshReceiver(SearchTeamActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.galvorix.ptt.search.refresh".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // An intent with no extras leaves the mode unchanged, unlike extras without
            // teamModeWind, which getBoolean reads as false and so select mode 2.
            if (bundle != null) {
                if (bundle.getBoolean("teamModeWind")) {
                    this.activity.setSearchMode(1);
                } else {
                    this.activity.setSearchMode(2);
                }
            }
        }
    }
}
