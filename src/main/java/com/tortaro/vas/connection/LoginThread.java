/*
 * Background login loop: each attempt drops the old connection, rebuilds the configuration from
 * ServerConfig, connects and logs in with the session uid, repeating with no pause until it
 * succeeds or stop clears SessionManager.loginEnabled. After success the message, connection,
 * presence and IQ listeners are attached and the connection is published in ConnectionHolder.
 * SessionManager.loggingIn stays true for the whole run, which holds off PollThread and
 * SessionHandler. The thread ends by sending message 2 whether the loop stopped by success or by
 * the flag, so the handler starts pinging.
 */
package com.tortaro.vas.connection;

import android.os.Handler;

import com.tortaro.vas.config.ServerConfig;
import com.tortaro.vas.session.SessionManager;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginThread extends Thread {
    final Logger log = LoggerFactory.getLogger(LoginThread.class.getName());

    private Handler handler;
    private PacketListener messageListener;
    private ConnectionListener connectionListener;
    private PacketListener presenceListener;
    private PacketListener iqListener = new IqResponseListener(this);

    /**
     * Listeners are captured here, so SessionManager.setPacketListener must run before this thread
     * is created or the message listener is null.
     */
    public LoginThread(Handler handler) {
        this.handler = handler;
        this.messageListener = SessionManager.packetListener;
        this.connectionListener = ConnectionHolder.connectionListener;
        this.presenceListener = ConnectionHolder.presencePacketListener;
    }

    /**
     * Skipped when not connected; only IQ packets whose sender contains chatserver reach
     * IqResponseListener.
     */
    private void registerIqListener() {
        if (ConnectionHolder.client.getConnection().isConnected()) {
            AndFilter filter = new AndFilter(new PacketTypeFilter(IQ.class),
                    new FromContainsFilter("chatserver"));
            ConnectionHolder.client.getConnection().addPacketListener(iqListener, filter);
        }
    }

    @Override
    public void run() {
        SessionManager.loggingIn = true;
        boolean loginSuccess = false;
        long loginTime = 0;
        int loginCount = 1;
        while (!loginSuccess && SessionManager.loginEnabled) {
            long beforeTime = 0;
            long afterTime = 0;
            try {
                // Disconnecting first discards the connection left by a previous attempt or
                // session before a new one is created.
                ConnectionHolder.client.disconnect();
                ConnectionHolder.client.configure(ServerConfig.host, ServerConfig.port, ServerConfig.domain);

                beforeTime = System.currentTimeMillis();

                ConnectionHolder.client.connect();
                log.error("@@: Let's check mUid = " + SessionManager.uid + "\nXMPP_IP = " + ServerConfig.host + "\nXMPP_PORT = " + ServerConfig.port + "\nXMPP_DOMAIN = " + ServerConfig.domain);
                // The uid serves as both user name and password.
                ConnectionHolder.client.login(SessionManager.uid, SessionManager.uid);

                loginSuccess = true;

                afterTime = System.currentTimeMillis();
                loginTime = afterTime - beforeTime;

            } catch (Exception e) {
                loginSuccess = false;
                e.printStackTrace();
            } finally {
                if (loginSuccess) {
                    // register message listener
                    ConnectionHolder.client.addMessageListener(messageListener, "chatserver");
                    ConnectionHolder.client.addConnectionListener(connectionListener);
                    ConnectionHolder.client.addPresenceListener(presenceListener, "chatserver");

                    registerIqListener();
                    ConnectionHolder.connection = ConnectionHolder.client.getConnection();
                } else {
                    // On failure afterTime was not reached in the try, so the elapsed time is
                    // measured here; if disconnect or configure threw, beforeTime is still 0 and
                    // the logged time is the raw clock value.
                    afterTime = System.currentTimeMillis();
                    loginTime = afterTime - beforeTime;
                }

                log.error("@@@@@@ #" + loginCount + ": Xmpp Login Result = " + loginSuccess + "\n_beforelogin = " + beforeTime + "   _afterlogin = " + afterTime + "   _logintime = " + loginTime);

                loginCount++;
            }
        }

        handler.sendEmptyMessage(2);
        log.debug("@@ LoginThread run end");

        SessionManager.loggingIn = false;
    }

}
