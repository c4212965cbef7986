/*
 * Starts RefuseInviteTask for one invitation tid after closing the confirm dialog. The task reads
 * the activity and tid back through this listener.
 */
package com.galvorix.ptt.activity;

import android.view.View;

import com.galvorix.ptt.TaskExecutor;

/**
 * Closes the confirm dialog, shows loading, then runs the refusal request off the main thread for
 * this tid.
 */
final class RefuseInviteListener implements View.OnClickListener {
    final HandleMsgActivity activity;
    final String tid;

    RefuseInviteListener( HandleMsgActivity activity,String tid) {
        this.activity = activity;
        this.tid = tid;
    }

    @Override
    public final void onClick(View v) {
        // Guarded so the click still works when the confirm dialog was never built or is already
        // closed.
        if(activity.confirmDialog!=null&&activity.confirmDialog.isShowing()){
            activity.confirmDialog.dismiss();
        }
        // Shown before the task starts, because the task posts message 3 when it finishes.
        activity.loadingDialog.show();
        // Each click queues its own task on the shared executor.
        TaskExecutor.getInstance().execute(new RefuseInviteTask(this));
    }
}
