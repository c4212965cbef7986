/*
 * Packet listener that ignores every packet; ConnectionHolder's default group listener.
 */
package com.tortaro.vas.connection;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

final class NoOpGroupPacketListener implements PacketListener {
    public final void processPacket(Packet packet) {
    }
}
