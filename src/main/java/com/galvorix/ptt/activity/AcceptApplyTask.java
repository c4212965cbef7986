/*
 * Background job started by AcceptApplyListener. It reads the stored uid and posts uid and tid to
 * the accept-apply URL in one blocking request. It then refreshes team members on this same
 * thread, and reports to HandleMsgActivity's handler as message 2. The handler must read obj as a
 * Boolean. A message is sent whether the request ran, failed or was skipped.
 */
package com.galvorix.ptt.activity;

import android.os.Message;

import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.api.ApiRequest;
import com.galvorix.ptt.api.ApiResult;
import com.galvorix.ptt.api.HttpRequestData;
import com.galvorix.ptt.api.TeamApi;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.util.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs off the UI thread. It accepts the application of listener.tid on the server, then
 * resyncs team members, then posts the outcome.
 */
final class AcceptApplyTask implements Runnable {
    final AcceptApplyListener listener;

    AcceptApplyTask(AcceptApplyListener acceptApplyListener) {
        this.listener = acceptApplyListener;
    }

    @Override
    public final void run() {
        // obtainMessage binds the message to the activity's handler, so sendToTarget below
        // delivers it there with what = 2.
        Message msg = this.listener.activity.handler.obtainMessage();
        msg.what = 2;
        String tid = this.listener.tid;
        boolean success = false;
        // The returned instance is discarded; the uid is read through PrefsUtils on the next line.
        AccountManager.getInstance();
        String currentUid = PrefsUtils.getString("uid");
        // With no stored uid or no tid, no request is made and obj stays false.
        if (!(currentUid == null || currentUid.length() == 0 || tid == null || tid.length() == 0)) {
            Map<String, String> params = new HashMap();
            params.put("uid", currentUid);
            params.put("tid", tid);
            // execute blocks this executor thread until the request ends. A non-null result is
            // cast straight to ApiResult.
            Object res = new ApiRequest(0, new HttpRequestData(0, MyApplication.context.getString(R.string.url_acceptApply), params, null), MyApplication.context).execute();
            if (res != null) {
                success = ((ApiResult) res).success;
            }
        }
        // Set before the sync, so a skipped or failed request still reports false even though the
        // members are resynced.
        msg.obj = Boolean.valueOf(success);
        // The sync runs inline before the message is sent, so the handler runs only after stored
        // group data is refreshed.
        TeamApi.syncTeamMembers();
        msg.sendToTarget();
    }
}
