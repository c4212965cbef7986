/*
 * Background job started by QuitTeamClickListener. It sends the settings screen's currentUid in
 * one blocking request. It then reports a Boolean to SettingActivity's handler as message 1.
 */
package com.galvorix.ptt.activity;

import android.os.Message;

import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.api.ApiRequest;
import com.galvorix.ptt.api.ApiResult;
import com.galvorix.ptt.api.HttpRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Quits or disbands the team for the settings screen's current uid. It posts message 1 whose obj is
 * true only for a non-null, successful result.
 */
final class QuitTeamTask implements Runnable {
    final QuitTeamClickListener parent;

    QuitTeamTask(QuitTeamClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        boolean success = false;
        // obtainMessage(1) already sets what to 1 and binds the message to this handler.
        Message message = parent.activity.handler.obtainMessage(1);
        // Read when the task runs, not when the click happened. The listener checked that it was
        // non-empty before queuing, but nothing here checks it again.
        String uid =  parent.activity.currentUid;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        HttpRequestData req = new HttpRequestData(0,MyApplication.context.getString(R.string.find_state_api_url),params,null);
        // Blocks the executor thread; a null result leaves success false.
        ApiResult result = (ApiResult)new ApiRequest(0,req,MyApplication.context).execute();
        if(result!=null){
            success =  result.success;
        }
        message.obj = success;
        // Same effect as sendToTarget, since the message was obtained from this handler.
        parent.activity.handler.sendMessage(message);
    }
}
