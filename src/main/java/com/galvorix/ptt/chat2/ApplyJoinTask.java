/*
 * Background job created by GroupListAdapter for one list row. It sends uid and groupId to the
 * apply URL and waits for the answer. It then fills a Message that the adapter supplied and sends
 * it to the adapter's handler. The position in arg2 tells the handler which row to update.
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
 * Asks the server for uid to join groupId. It then sends 108 with groupId as obj, arg1 1 on
 * success or 0 otherwise, and arg2 the row position.
 */
final class ApplyJoinTask implements Runnable {
    final String groupId;
    /**
     * Supplied by the adapter rather than obtained here. This task fills and sends it, so it must
     * not be sent or reused elsewhere first.
     */
    final Message message;
	final int position;

    final GroupListAdapter adapter;

    ApplyJoinTask(GroupListAdapter adapter, String groupId, Message message, int position) {
        this.adapter = adapter;
        this.groupId = groupId;
        this.message = message;
        this.position = position;
    }

    @Override
    public final void run() {
        
        // Read when the task runs, so it holds the adapter's uid at that moment; a null uid is
        // still put in the form.
        String uid = adapter.uid;
        
		boolean success = false;

		// Raw Map whose keys uid and groupId are the form field names.
		Map params = new HashMap();
		params.put("uid", uid);
		params.put("groupId", this.groupId);

		HttpRequestData request = new HttpRequestData(
				0, 
				MyApplication.context.getString(R.string.apply),
				params, 
				null);

		ApiRequest requestTask = new ApiRequest(0, request,
				MyApplication.context);

		// Blocks this executor thread. A null response counts as failure.
		Object response = requestTask.execute();
		if (response != null) {
			ApiResult result = (ApiResult) response;
			success = result.success;
		}
        
        // Filled only after the request ends, so the handler sees the final result.
        this.message.what = 108;
        this.message.obj = this.groupId;
        this.message.arg1 = success ? 1 : 0;
        this.message.arg2 = this.position;
        
        // sendMessage is used here because the supplied message need not have been obtained from
        // this handler.
        adapter.handler.sendMessage(this.message);

    }
}
