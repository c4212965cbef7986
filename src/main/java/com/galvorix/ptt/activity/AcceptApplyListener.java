/*
 * Turns a confirm tap on the message screen into a background accept request. The task it starts
 * holds this listener, and reaches the activity and tid through it.
 */
package com.galvorix.ptt.activity;

import android.view.View;

import com.galvorix.ptt.TaskExecutor;

/**
 * Closes the confirm dialog and shows loading like the other actions, but runs AcceptApplyTask
 * for this tid.
 */
final class AcceptApplyListener implements View.OnClickListener {
    final HandleMsgActivity activity;
    final String tid;

    AcceptApplyListener( HandleMsgActivity activity,String tid) {
        this.activity = activity;
        this.tid = tid;
    }

    @Override
    public final void onClick(View v) {
        // The null and isShowing checks let the same listener run when no confirm dialog was built
        // or it is already closed.
        if(activity.confirmDialog!=null&&activity.confirmDialog.isShowing()){
            activity.confirmDialog.dismiss();
        }
        // Shown before the task is queued on the executor.
        activity.loadingDialog.show();
        // Each click creates a new task, so two taps queue two separate requests.
        TaskExecutor.getInstance().execute(new AcceptApplyTask(this));
    }
}
