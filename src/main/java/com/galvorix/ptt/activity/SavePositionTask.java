/*
 * Runnable wrapper that uploads the current position through TeamApi.savePosition on whichever
 * thread runs it and logs the true or false result.
 */
package com.galvorix.ptt.activity;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.api.TeamApi;

final class SavePositionTask implements Runnable {
    final SearchTeamActivity activity;

    SavePositionTask(SearchTeamActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppLog.error("savePostion", String.valueOf(TeamApi.savePosition()));
    }
}
