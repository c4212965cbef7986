/*
 * Confirm action of the removal dialog: it closes the dialog, then, for a non-empty member id,
 * shows the screen's loading dialog and starts RemoveMemberRequest on TaskExecutor.
 */
package com.galvorix.ptt.activity;

import android.view.View;

import com.galvorix.ptt.TaskExecutor;

final class RemoveMemberListener implements View.OnClickListener {
    final MemberListAdapter adapter;
    final String memberId;

    RemoveMemberListener(MemberListAdapter adapter, String memberId) {
        this.adapter = adapter;
        this.memberId = memberId;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.confirmDialog.dismiss();
        // A null or empty id stops here, with no loading dialog and no handler message.
        if (this.memberId != null && this.memberId.length() > 0) {
            this.adapter.activity.loadingDialog.show();
            TaskExecutor.getInstance().execute(new RemoveMemberRequest(this));
        }
    }
}
