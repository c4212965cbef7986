/*
 * Dismisses the settings screen's option dialog on click; the settings screen sets it as that
 * dialog's cancel listener.
 */
package com.galvorix.ptt.activity;

import android.view.View;

final class PopupDismissListener implements View.OnClickListener {
    final SettingActivity activity;

    PopupDismissListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.optionDialog.dismiss();
    }
}
