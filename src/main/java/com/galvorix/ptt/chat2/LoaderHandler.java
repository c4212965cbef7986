/*
 * Built inside the loader's worker thread, so it runs there: each message triggers one page
 * request with its arg1 token, and the looper quits once the loader is stopped.
 */
package com.galvorix.ptt.chat2;

import android.os.Handler;
import android.os.Message;

final class LoaderHandler extends Handler {
    final AsyncPageLoader owner;

    LoaderHandler(AsyncPageLoader loader) {
        this.owner = loader;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.owner.requestPage(msg.arg1);
        if (this.owner.running == false) {
            this.owner.workerLooper.quit();
        }
    }
}
