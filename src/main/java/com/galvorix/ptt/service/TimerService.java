/*
 * Service that, while it is alive, runs SavePositionTask on a daemon Timer. The first run comes
 * after 600000 ms (10 minutes), and later runs follow every 1800000 ms (30 minutes). The timer is
 * created in onCreate and cancelled in onDestroy, and binding returns no binder.
 */
package com.galvorix.ptt.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;

public class TimerService extends Service {

    String tag = "TimerService";

    private long initialDelay = 10 * 60 * 1000;
    private long period = 30 * 60 * 1000;

    private Timer timer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(tag, "TimeService->onCreate");
        timer = new Timer(true);
        timer.schedule(new SavePositionTask(this), initialDelay, period);
    }

    @Override
    public void onDestroy() {
        if (timer != null)
            timer.cancel();
        Log.e(tag, "TimeService->onDestroy");
        super.onDestroy();

    }

}
