/*
 * Wraps one Smack connection for the session. configure only builds a ConnectionConfiguration,
 * with automatic reconnection off and debugging on, and connect creates a fresh
 * CustomXmppConnection from it, so new settings take effect at the next connect. login and the
 * listener methods use that connection, so connect must run first, and each listener method does
 * nothing while the connection is not connected.
 */
package com.tortaro.vas.connection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

public final class XmppClient {
	ConnectionConfiguration configuration = null;
	private CustomXmppConnection connection;
	private String filterDomain;

	public XmppClient(String host, int port, String domain){
		configure(host, port, domain);
	}
	
	public final void connect() throws XMPPException {
		connection = new CustomXmppConnection(configuration);
		connection.connect();
	}
	
	public final void configure(String host, int port, String domain){
		configuration = new ConnectionConfiguration(host, port, domain);

		//不允许自动重连，由本程序接管重连任务
		configuration.setReconnectionAllowed(false);
		

        configuration.setDebuggerEnabled(true);
        // This static flag turns on Smack debugging for every connection in the process, not only
        // this one.
        XMPPConnection.DEBUG_ENABLED = true;
	}
	
	public final void login(String userName,String password) throws Exception {
		if(connection.isAuthenticated()){
			throw new Exception("connection is already authenticated!");
		}else{
			// The resource name includes the current time in milliseconds, so each login uses a
			// different resource.
			connection.login(userName, password, "Smack"+System.currentTimeMillis());
		}
	}
	
	public final void addConnectionListener(ConnectionListener connectionListener){
		if(connection.isConnected()){
			connection.addConnectionListener(connectionListener);
		}
	}
	
	public final void addMessageListener(PacketListener packetListener, String domain){
		if(connection.isConnected()){
			// filterDomain is shared with addPresenceListener and keeps whichever domain was
			// passed last; each filter is built from the value just set.
			this.filterDomain = domain;
			
			AndFilter filter = new AndFilter(new PacketTypeFilter(Message.class), new FromContainsFilter(filterDomain));

			connection.addPacketListener(packetListener, filter);
		}
	}
	
	public final CustomXmppConnection getConnection() {
		return this.connection;
	}
	
	public final void addPresenceListener(PacketListener packetListener, String domain) {
		if(connection.isConnected()){
			this.filterDomain = domain;
			
			AndFilter filter = new AndFilter(new PacketTypeFilter(Presence.class), new FromContainsFilter(filterDomain));

			connection.addPacketListener(packetListener, filter);
		}
	}

	public final void disconnect(){
		// Does nothing before the first connect or when the connection is already closed.
		if(null!=connection && connection.isConnected()){
			System.out.println("======disconnect: "+connection.isConnected());
			connection.disconnect();
		}
	}


}
