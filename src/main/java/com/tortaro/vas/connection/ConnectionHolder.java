/*
 * Process-wide holder for the single XmppClient and the default listeners. The static block builds
 * the client from ServerConfig when the class is first used. The connection and presence listener
 * fields default to no-ops and are read by LoginThread's constructor, so replacing one affects
 * only login threads created later.
 */
package com.tortaro.vas.connection;

import com.tortaro.vas.config.ServerConfig;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;

public final class ConnectionHolder {
    /**
     * Set by LoginThread only after a login succeeds and its listeners are attached.
     */
    public static CustomXmppConnection connection;
    public static XmppClient client;
    public static boolean connected = false;
    public static boolean authenticated = false;
	private static volatile ConnectionHolder instance = null;

	public static ConnectionListener connectionListener = new NoOpConnectionListener();
    
    public static PacketListener packetListener = new NoOpPacketListener();
    
    public static PacketListener groupPacketListener = new NoOpGroupPacketListener();

	public static PacketListener presencePacketListener = new NoOpPresencePacketListener();

	static {
    	client = new XmppClient(ServerConfig.host, ServerConfig.port, ServerConfig.domain);
    }
}
