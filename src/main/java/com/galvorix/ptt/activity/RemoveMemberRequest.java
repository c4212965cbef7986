/*
 * Runs the member removal call and reports back to the adapter's handler. It reads the current uid
 * from preferences, sends uid and tid to the fireSomeone URL, and posts a message with what 0
 * whose bundle carries tid and response.
 */
package com.galvorix.ptt.activity;

import android.os.Bundle;
import android.os.Message;

import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.api.ApiRequest;
import com.galvorix.ptt.api.ApiResult;
import com.galvorix.ptt.api.HttpRequestData;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.util.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

final class RemoveMemberRequest implements Runnable {
    final RemoveMemberListener listener;

    RemoveMemberRequest(RemoveMemberListener removeMemberListener) {
        this.listener = removeMemberListener;
    }

    @Override
    public final void run() {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("tid", this.listener.memberId);
        String memberId = this.listener.memberId;
        AccountManager.getInstance();
        String uid = PrefsUtils.getString("uid");
        String result = null;
        // A missing uid or member id skips the request and leaves response null.
        if (!(uid == null || uid.length() == 0 || memberId == null || memberId.length() == 0)) {
            Map<String, String> params = new HashMap();
            params.put("uid", uid);
            params.put("tid", memberId);
            Object res = new ApiRequest(0, new HttpRequestData(0, MyApplication.context.getString(R.string.url_fireSomeone), params, null), MyApplication.context).execute();
            // response becomes "true" on success, the server's errDesc when errCode is 102, and
            // null for any other failure, including a null result from the request.
            if (res != null) {
                if (((ApiResult) res).success) {
                    result = "true";
                } else if ("102".equals(((ApiResult) res).errorCode)) {
                    result = ((ApiResult) res).message;
                }
            }
        }
        bundle.putString("response", result);
        msg.what = 0;
        msg.setData(bundle);
        // The message is sent on every run, even when no request was made, so the handler gets
        // exactly one reply per removal attempt.
        this.listener.adapter.handler.sendMessage(msg);
    }
}
