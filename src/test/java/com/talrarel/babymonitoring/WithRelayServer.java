package com.talrarel.babymonitoring;

import org.junit.After;
import org.junit.Before;

import stubs.RelayServer;

/** Runs the relay server and cameras beside each test. */
abstract class WithRelayServer {
	RelayServer server;

	@Before
	public void startServer() throws Exception {
		server = RelayServer.start();
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}
}
