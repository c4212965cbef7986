/*
 * Checks the shared queue every 2 seconds. When the queue holds items and no login is running, it
 * logs them while holding the queue's lock and sends message 1 so SessionHandler starts a
 * LoginThread. The first check comes before any sleep, so items seeded by SessionManager.start
 * trigger a login at once. The thread stops when pollingEnabled is cleared.
 */
package com.tortaro.vas.connection;

import android.os.Handler;

import com.tortaro.vas.session.SessionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PollThread extends Thread {

    private final Logger log = LoggerFactory.getLogger(PollThread.class);
    private Handler handler;

    public PollThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        while (SessionManager.pollingEnabled) {
            if (!SessionManager.messageQueue.isEmpty()) {
                if (!SessionManager.loggingIn) {
                    log.error("======Poll Items======");

                    synchronized (SessionManager.messageQueue) {
                        for (int i = 0; i < SessionManager.messageQueue.size(); i++) {
                            log.debug("#item" + i + ": " + SessionManager.messageQueue.getItem(i));
                        }
                    }

                    log.error("===================");

                    handler.sendEmptyMessage(1);
                }
            }

            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
