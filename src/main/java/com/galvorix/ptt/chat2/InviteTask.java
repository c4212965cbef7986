/*
 * Background job created by GroupListAdapter for one person row. It sends uid and the person's id
 * to the invite URL and waits. It then fills the Message the adapter supplied and sends it to the
 * adapter's handler, with the row position in arg2.
 */
package com.galvorix.ptt.chat2;

import android.os.Message;

import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.api.ApiRequest;
import com.galvorix.ptt.api.ApiResult;
import com.galvorix.ptt.api.HttpRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to have uid invite the person, sent as "tid". It then sends 107 with userId as
 * obj, arg1 1 or 0, and arg2 the row position.
 */
final class InviteTask implements Runnable {
    final String userId;
    /**
     * Supplied by the adapter. This task fills and sends it, so it must not be sent or reused
     * elsewhere first.
     */
    final Message message;
	final int position;
    final GroupListAdapter adapter;
    InviteTask(GroupListAdapter adapter, String userId, Message message,
	int position) {
        this.adapter = adapter;
        this.userId = userId;
        this.message = message;
        this.position = position;
    }

    @Override
    public final void run() {
        
        // Read when the task runs; a null uid is still put in the form.
        String uid = adapter.uid;
        
		boolean success = false;

		Map params = new HashMap();
		params.put("uid", uid);
		params.put("tid", this.userId);

		HttpRequestData request = new HttpRequestData(
				0, 
				MyApplication.context.getString(R.string.invite),
				params, 
				null);

		ApiRequest requestTask = new ApiRequest(0, request,
				MyApplication.context);

		// Blocks this executor thread. A null response leaves success false.
		Object response = requestTask.execute();
		if (response != null) {
			ApiResult result = (ApiResult) response;
			success = result.success;
		}
        // All four fields are set only after the request ends, so the handler never sees a
        // half-filled message.
        this.message.what = 107;
        this.message.arg1 = success ? 1 : 0;
        this.message.obj = this.userId;
        this.message.arg2 = this.position;
        // sendMessage works whether or not the supplied message was obtained from this handler.
        adapter.handler.sendMessage(this.message);

    }
}
