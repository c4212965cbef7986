/*
 * Drives the session by message code on the Looper of the thread that built SessionManager: 1
 * starts a login, 2 follows a finished login by clearing the queue and starting a PingThread, and
 * 4 turns a failed ping into a queue note that PollThread later answers with 1. Code 3 only logs.
 */
package com.tortaro.vas.session;

import android.os.Handler;
import android.os.Message;

import com.tortaro.vas.connection.LoginThread;
import com.tortaro.vas.connection.PingThread;
import com.tortaro.vas.connection.QueueItem;

final class SessionHandler extends Handler {
    final SessionManager manager;

    SessionHandler(SessionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        manager.log.debug("@@ msg.what = " + msg.what);
        switch (msg.what) {

            case 1:
                if (SessionManager.loggingIn) {
                    manager.log.info("@@  misLoginning = " + SessionManager.loggingIn);
                    break;
                }

                // Set here, before the thread starts, so a second message 1 that arrives first is
                // ignored.
                SessionManager.loggingIn = true;

                if (manager.pingThread != null) {
                    // The interrupt ends PingThread when it lands in the one-second sleep of its
                    // run loop.
                    manager.pingThread.interrupt();
                    manager.pingThread = null;
                }

                manager.loginThread = new LoginThread(manager.handler);
                manager.loginThread.start();
                break;

            case 2:
                // Drops pending notes, including the ones seeded at start, so the poll thread does
                // not log in again.
                SessionManager.messageQueue.clear();

                manager.pingThread = new PingThread(manager.handler);
                manager.pingThread.start();
                break;

            case 3:
                manager.log.debug("@@: shouldn't appear here");
                break;

            case 4:
                SessionManager.messageQueue.add(new QueueItem("@@: ## ping failed"));
                break;
        }
    }
}
