/*
 * Runnable that shows the given ApiResult's message as a short toast; its code matches
 * ErrorToastTask line for line.
 */
package com.galvorix.ptt.api;

import android.widget.Toast;

import com.galvorix.ptt.widget.ToastUtil;

final class ToastTask implements Runnable {
    final ApiResult result;

    ToastTask(ApiResult result) {
        this.result = result;
    }

    @Override
    public final void run() {
        ToastUtil.showToast(result.message, Toast.LENGTH_SHORT);
    }
}
