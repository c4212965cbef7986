/*
 * IQ packet whose child element is an empty ping in the urn:xmpp:ping namespace; PingThread sets
 * its type, id and recipient.
 */
package com.tortaro.vas.connection;

import org.jivesoftware.smack.packet.IQ;

final class PingIQ extends IQ {
    final PingThread pingThread;

    PingIQ(PingThread pingThread) {
        this.pingThread = pingThread;
    }

    public final String getChildElementXML() {
        return "<ping xmlns='urn:xmpp:ping'/>";
    }
}
