/*
 * Singleton that starts and stops the reconnecting session and holds the state its threads share.
 * start sets all enable flags and seeds the queue so that the first poll requests a login. From
 * then on PollThread, SessionHandler, LoginThread and PingThread hand control around in a cycle
 * through the queue and handler messages. stop clears the flags rather than interrupting, so each
 * thread ends at its next loop check, and then it empties the queue and disconnects.
 */
package com.tortaro.vas.session;

import android.os.Handler;

import com.tortaro.vas.connection.ConnectionHolder;
import com.tortaro.vas.connection.LoginThread;
import com.tortaro.vas.connection.MessageQueue;
import com.tortaro.vas.connection.PingThread;
import com.tortaro.vas.connection.PollThread;
import com.tortaro.vas.connection.QueueItem;

import org.jivesoftware.smack.PacketListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionManager {

	private static volatile SessionManager instance = null;

	/**
	 * Double-checked locking on the volatile instance yields one SessionManager; the first call
	 * also creates its handler, which binds to the calling thread's Looper.
	 */
	public static SessionManager getInstance() {
		if (SessionManager.instance == null) {
			synchronized (SessionManager.class) {
				if (SessionManager.instance == null) {
					SessionManager.instance = new SessionManager();
				}
			}
		}
		return instance;
	}

	public static void setUid(String uid) {
		SessionManager.uid = uid;
	}

	public static void setPacketListener(PacketListener packetListener) {
		SessionManager.packetListener = packetListener;
	}

	public static String uid;
	public static PacketListener packetListener = null;

	public static boolean pollingEnabled = true;
	public static boolean loginEnabled = true;
	public static boolean pingEnabled = true;

	public static MessageQueue messageQueue = new MessageQueue();

	public static boolean loggingIn = false;
	public static boolean pingReceived = false;

	private PollThread pollThread;
	LoginThread loginThread;
	PingThread pingThread;

	final Logger log = LoggerFactory.getLogger(SessionManager.class);

	Handler handler = new SessionHandler(this);

	public final void start() {
        // Re-enabling the flags here lets a session start again after stop.
        pollingEnabled = pingEnabled = loginEnabled = true;
        messageQueue.add(new QueueItem("@@: ## inital 1"));
        messageQueue.add(new QueueItem("@@: ## inital 2"));

        pollThread = new PollThread(handler);
        pollThread.start();
    }
	
	
	public final void stop() {
        if (pollThread != null) {
            log.error("@@: stop login process, so interrupt mPollingThread");
            pollingEnabled = false;
            pollThread = null;
        }

        if (pingThread != null) {
            log.error("@@: stop login process, so interrupt mPingThread");
            pingEnabled = false;
            pingThread = null;
        }

        if (loginThread != null) {
            log.error("@@: stop login process, so interrupt mLoginThread");
            loginEnabled = false;
            loginThread = null;
        }

        pingReceived = false;
        // Cleared so that a later start's first poll is not held off by a login that was still
        // running.
        loggingIn = false;
        messageQueue.clear();
        ConnectionHolder.client.disconnect();
    }

}
