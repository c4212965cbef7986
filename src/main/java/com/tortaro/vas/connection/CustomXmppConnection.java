/*
 * Smack XMPPConnection built from a ConnectionConfiguration; XmppClient.connect creates a new
 * instance for every connection attempt.
 */
package com.tortaro.vas.connection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

public final class CustomXmppConnection extends XMPPConnection {
    public CustomXmppConnection(final ConnectionConfiguration config) {
        super(config);
        super.isReconnectionAllowed();
    }
}
