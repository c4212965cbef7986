/*
 * Entry points for the app: login stores the uid and packet listener on SessionManager before
 * starting it, so the login thread sees them, and logout stops the session only if login has run
 * on this instance.
 */
package com.tortaro.vas.login;

import com.tortaro.vas.session.SessionManager;

import org.jivesoftware.smack.PacketListener;

public final class LoginController {
	private SessionManager sessionManager;
	
	public final String logout() {
		if (sessionManager != null) {
			sessionManager.stop();
		}
		return "OK";
	}

	public final String login(String uid, PacketListener packetListener) {
		sessionManager = SessionManager.getInstance();
		
		SessionManager.setUid(uid);
		SessionManager.setPacketListener(packetListener);
		sessionManager.start();
		return "OK";
	}
}
