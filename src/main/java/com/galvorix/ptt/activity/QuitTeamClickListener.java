/*
 * Handles the quit choice in the settings option dialog. It checks the network, then the
 * activity's currentUid, and only then shows a cancelable loading dialog and queues QuitTeamTask.
 * The task later reads currentUid and the handler back through this listener.
 */
package com.galvorix.ptt.activity;

import android.view.View;
import android.widget.Toast;

import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.api.NetworkUtil;
import com.galvorix.ptt.widget.ToastUtil;

/**
 * Closes the option dialog first. It then quits the team in the background only when online
 * and logged in.
 */
final class QuitTeamClickListener implements View.OnClickListener {
    final SettingActivity activity;

    QuitTeamClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(View v) {
        // Dismissed first so the dialog closes on every path, including the offline toast.
        this.activity.optionDialog.dismiss();
        if (NetworkUtil.isNetworkAvailable(this.activity)) {
            // Online but without a uid, the dialog just closes and nothing else happens.
            if (this.activity.currentUid != null && this.activity.currentUid.length() > 0) {
                // Cancelable, so the user can close the loading dialog while the request is still
                // running. The task's result message is still sent.
                this.activity.loadingDialog.setCancelable(true);
                this.activity.loadingDialog.show();
                TaskExecutor.getInstance().execute(new QuitTeamTask(this));
            }
            // Returning here keeps the network error toast for the offline case only.
            return;
        }
        // Offline, only a toast is shown and no request is made.
        ToastUtil.showToast(this.activity.getResources().getString(R.string.app_error_network), Toast.LENGTH_SHORT);
    }
}
