/*
 * Keep-alive monitor started after each login. Once 60 seconds pass since it started or since the
 * last good ping, it sends a ping IQ and checks SessionManager.pingReceived once a second for up
 * to 12 seconds. A reply resets the timer. No reply, or no authenticated connection, sends message
 * 4 and ends the thread, after which SessionHandler queues a note and PollThread triggers a new
 * login. The loop also ends when pingEnabled is cleared or its sleep is interrupted.
 */
package com.tortaro.vas.connection;

import android.os.Handler;

import com.tortaro.vas.config.ServerConfig;
import com.tortaro.vas.session.SessionManager;

import org.jivesoftware.smack.packet.IQ;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PingThread extends Thread {
    public static boolean enabled = false;
    private final Logger log = LoggerFactory.getLogger(PingThread.class.getName());
    private String pingId = "";
    private Handler handler;

    public PingThread(Handler handler) {
        this.handler = handler;
    }

    private boolean sendPingAndWait() {
        boolean pingSuccess = false;
        log.debug("@@ checkPing");
        if ((ConnectionHolder.client.getConnection() != null) && (ConnectionHolder.client.getConnection().isAuthenticated())) {
            // The id embeds the send time in milliseconds, so pings sent in different milliseconds
            // get distinct ids.
            pingId = "COMNPING" + System.currentTimeMillis();
            IQ pingPacket = new PingIQ(this);
            pingPacket.setType(IQ.Type.GET);
            pingPacket.setPacketID(pingId);
            pingPacket.setTo(ServerConfig.domain);
            // Cleared before sending so that a reply counted earlier does not count for this ping.
            SessionManager.pingReceived = false;
            ConnectionHolder.client.getConnection().sendPacket(pingPacket);
            log.error("@@: ------------- send common iq package=" + pingPacket.toXML());
            long startTime = System.currentTimeMillis();

            boolean isTimeout = false;
            while (!isTimeout) {
                // Checked right after sending and then after each one-second sleep; for example, a
                // reply arriving 3.5 s in is seen at the check near 4 s, and with no reply the
                // first check at or past 12 s ends the wait.
                if ((System.currentTimeMillis() - startTime) < 12000L) {
                    if (SessionManager.pingReceived) {
                        pingSuccess = true;
                        break;
                    }
                } else {
                    isTimeout = true;
                    break;
                }

                try {
                    // An interrupt during this sleep is only logged and the wait goes on.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                log.debug("@@: waiting for getting iq response");
            }
        } else {
            log.error("@@: ping thread found xmpp conneciton is null or didn't login");
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // notify login thread to login again
            SessionManager.messageQueue.add(new QueueItem("@@: ## getConnection == null"));
        }

        return pingSuccess;
    }

    @Override
    public void run() {
        boolean pingResult = false;
        log.debug("@@ run entry");

        long startTime = System.currentTimeMillis();
        while (SessionManager.pingEnabled) {
            if (System.currentTimeMillis() - startTime > 60000L) {
                for (int i = 1; i <= 1; i++) {
                    pingResult = sendPingAndWait();

                    if (pingResult) {
                        log.debug("@@ ping ok _timestart = " + startTime);
                        startTime = System.currentTimeMillis();
                        break;
                    }
                }

                if (!pingResult) {
                    log.error("@@ Ping failed");
                    handler.sendEmptyMessage(4);
                    break;
                }
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                break;
            }
        }

        log.debug("@@: PingThread end");
    }

}
