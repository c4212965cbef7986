/*
 * Finishes the guide screen when the view it is attached to is clicked.
 */
package com.galvorix.ptt.activity;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final GuideActivity activity;

    FinishClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
