/*
 * Connection listener whose callbacks all do nothing; it is ConnectionHolder's default, which
 * LoginThread attaches after login.
 */
package com.tortaro.vas.connection;

import org.jivesoftware.smack.ConnectionListener;

final class NoOpConnectionListener implements ConnectionListener {
    public final void connectionClosed() {
    }

    public final void connectionClosedOnError(Exception connectionException) {
    }

    public final void reconnectingIn(int seconds) {
    }

    public final void reconnectionFailed(Exception ex) {
    }

    public final void reconnectionSuccessful() {
    }
}
