/*
 * Holds the server address and port for a login session, plus a volatile DeviceInfo slot that
 * UdpP2PManager's discovery callback fills and LoginThread polls.
 */
package com.talrarel.babymonitoring;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class Connection {
	protected InetAddress address = null;
	protected String host = null;
	protected int port = 0;
	protected Socket socket = null;
	protected int state = -3;
	public String account = "";
	public String passcode = "";

	public volatile DeviceInfo response = null;
	
	public Connection(InetAddress adr, int port) {
		this.address = adr;
		this.port = port;
	}

	/**
	 * Returns null, after printing the stack trace, when the name cannot be resolved.
	 */
	public static InetAddress resolveHost(String host) {
		InetAddress inetAddr = null;
		try {
			inetAddr = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return inetAddr;
	}

}
