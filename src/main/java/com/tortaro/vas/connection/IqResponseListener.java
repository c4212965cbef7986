/*
 * LoginThread registers this listener for IQ packets whose sender contains chatserver. Each such
 * packet is logged and sets SessionManager.pingReceived, which PingThread polls, so any matching
 * IQ counts as a ping reply.
 */
package com.tortaro.vas.connection;

import com.tortaro.vas.session.SessionManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

final class IqResponseListener implements PacketListener {
    final LoginThread loginThread;

    IqResponseListener(LoginThread loginThread) {
        this.loginThread = loginThread;
    }

    public final void processPacket(Packet packet) {
        loginThread.log.error("@@: ------------- Recv iq: " + packet.toXML() + " packet class=" + packet.getClass());
        SessionManager.pingReceived = true;
    }
}
