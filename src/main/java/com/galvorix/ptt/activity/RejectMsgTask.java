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
 * Rejects the request for tid. It always posts message 4, whose obj is true only when uid and tid
 * are non-empty and the request succeeds.
 */
final class RejectMsgTask implements Runnable {
    final RejectMsgListener parent;

    RejectMsgTask(RejectMsgListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        boolean finish = false;
        Message message = parent.activity.handler.obtainMessage();
        message.what = 4;
        String tid =  parent.tid;
        AccountManager.getInstance();
        String mid = PrefsUtils.getString("uid");
        // An empty uid or tid skips the request, but false is still posted.
        if(mid!=null && mid.length()!=0&&tid!=null&&tid.length()!=0){
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", mid);
            params.put("tid", tid);

            HttpRequestData req = new HttpRequestData(0, MyApplication.context.getString(R.string.refuse_msg_api_url),params,null);
            ApiResult result = (ApiResult)new ApiRequest(0,req,MyApplication.context).execute();
            if(result!=null){
                finish =  result.success;
            }
        }
        message.obj = finish;
        message.sendToTarget();

    }
}
