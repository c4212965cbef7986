/*
 * Background job queued by RefuseApplyListener. It builds a uid and tid form, runs one blocking
 * API request and hands a Boolean to HandleMsgActivity's handler as message 1. No member sync runs
 * before it reports.
 */
package com.galvorix.ptt.activity;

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

/**
 * Refuses the application for tid. It always posts message 1, whose obj is true only when uid and tid
 * are non-empty and the request succeeds.
 */
final class RefuseApplyTask implements Runnable {
    final RefuseApplyListener parent;

    RefuseApplyTask(RefuseApplyListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        boolean success = false;
        // obtainMessage binds the message to the handler, so sendToTarget later delivers it there.
        Message message = parent.activity.handler.obtainMessage();
        message.what = 1;
        String tid =  parent.tid;
        // The returned instance is unused; the uid comes from PrefsUtils.
        AccountManager.getInstance();
        String uid = PrefsUtils.getString("uid");
        // An empty uid or tid skips the request, but false is still posted.
        if(uid!=null && uid.length()!=0 && tid!=null && tid.length()!=0){
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            params.put("tid", tid);

            HttpRequestData req = new HttpRequestData(0, MyApplication.context.getString(R.string.ignore_msg_api_url),params,null);
            // Blocks until the request ends. The result is cast directly to ApiResult, so null is
            // the only non-result case checked.
            ApiResult result = (ApiResult)new ApiRequest(0,req,MyApplication.context).execute();
            if(result!=null){
                success =  result.success;
            }
        }
        // Autoboxed to Boolean, which is the type the handler reads back from obj.
        message.obj = success;
        message.sendToTarget();

    }
}
