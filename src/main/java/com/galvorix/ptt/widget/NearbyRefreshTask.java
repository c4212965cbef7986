package com.galvorix.ptt.widget;

import android.os.Message;

public final class NearbyRefreshTask implements Runnable {
    final MapLocationController owner;

    public NearbyRefreshTask(MapLocationController mapLocationController) {
        this.owner = mapLocationController;
    }

    @Override
    public final void run() {
        // Runs on a worker; the new count stamps this result so the handler drops it if onDestroy
        // bumps the count afterwards.
        int stamp = ++this.owner.refreshCount;
        // handler is null until initMap succeeds.
        if (this.owner.handler != null) {
            Message message = this.owner.handler.obtainMessage(1);
            message.arg1 = stamp;
            message.obj = this.owner.groupUserDao.queryMapItems();
            message.sendToTarget();
        }
    }
}
