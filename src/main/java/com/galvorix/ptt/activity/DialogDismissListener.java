/*
 * Cancel action of the member list's shared confirmation dialog; a click only dismisses that
 * dialog and leaves the member list unchanged.
 */
package com.galvorix.ptt.activity;

import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
    final MemberListAdapter adapter;

    DialogDismissListener(MemberListAdapter memberListAdapter) {
        this.adapter = memberListAdapter;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.confirmDialog.dismiss();
    }
}
