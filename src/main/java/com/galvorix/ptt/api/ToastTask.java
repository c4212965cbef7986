package com.galvorix.ptt.api;

import com.galvorix.ptt.widget.ToastUtil;

/**
 * Shows the result's message in a toast when run.
 */
final class ToastTask implements Runnable {
    final ApiResult result;

    ToastTask(ApiResult result) {
        this.result = result;
    }

    @Override
    public final void run() {
        ToastUtil.showToast(result.message, 0);
    }
}
