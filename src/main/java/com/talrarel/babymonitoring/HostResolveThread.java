/*
 * Resolves the relay host off the calling thread into login.serverAddress, which stays null on
 * failure.
 */
package com.talrarel.babymonitoring;

class HostResolveThread extends Thread {
	final ActLogin login;
	
	HostResolveThread(final ActLogin login) {
		super();
		this.login = login;
	}

	@Override
	public void run() {
		
		this.login.serverAddress = Connection.resolveHost("relay.example");
		super.run();
	}
}
