/*
 * Tests the status texts of failed logins against the relay server, and that the right credentials
 * open the camera screen. failure logs in and waits for the status text, so one attempt ends
 * before the next begins.
 */
package com.talrarel.babymonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.RelayServer;
import wsc.Protocol;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithRelayServer {
	private static String failure(Host host, ActLogin login, String email, String password) throws Exception {
		AppFlow.logIn(host, login, email, password);
		return AppFlow.statusOf(host, login);
	}

	@Test
	public void rightCredentialsOpenTheCameraScreen() throws Exception {
		try (Host host = Host.launch()) {
			AppFlow.logIn(host, AppFlow.toLogin(host), "parent@example.com", "nursery1");
			ActMain main = host.waitFor(ActMain.class, AppFlow.WAIT);
			assertEquals("Nursery Cam", main.mainText.getText().toString());
		}
	}

	@Test
	public void failuresShowTheirTexts() throws Exception {
		try (Host host = Host.launch()) {
			ActLogin login = AppFlow.toLogin(host);
			assertEquals(login.getText(R.string.txt_invalid_emailPwd), failure(host, login, "parent@example.com", "wrong"));
			assertEquals(login.getText(R.string.txt_invalid_emailPwd), failure(host, login, "nobody@example.com", "x"));
			// The third failure in a row, whichever email was used, opens the error dialog instead
			// of only a text.
			AppFlow.logIn(host, login, "parent@example.com", "wrong");
			DlgLoginErr dialog = host.waitFor(DlgLoginErr.class, AppFlow.WAIT);
			dialog.okButton.performClick();
			host.settle();
			assertTrue(dialog.isDestroyed());
			assertEquals(login, host.top());
			assertEquals("the count starts again", login.getText(R.string.txt_invalid_emailPwd),
					failure(host, login, "parent@example.com", "wrong"));

			assertEquals(login.getText(R.string.txt_inactive_email), failure(host, login, "inactive@example.com", "closed1"));
			assertEquals(login.getText(R.string.txt_inalive), failure(host, login, "offline@example.com", "asleep1"));

			// Three other clients log in with the same account straight through the protocol
			// library; after half a second for them to connect, the next login is refused as
			// exceeding the maximum.
			for (int user = 0; user < 3; user++) {
				Protocol other = new Protocol(null);
				other.wscProtocol_SetDiscovery(other.wscProtocol_Initialize(), "parent@example.com", "nursery1",
						"{\"SERVER\":[\"127.0.0.1:" + RelayServer.PORT + "\"]}");
			}
			Thread.sleep(500);
			assertEquals(login.getText(R.string.txt_exceed_maxnum), failure(host, login, "parent@example.com", "nursery1"));

			// With the server gone the login fails with the no-answer text and the login screen
			// stays on top.
			server.close();
			assertEquals(login.getText(R.string.txt_fail_login), failure(host, login, "parent@example.com", "nursery1"));
			assertEquals(login, host.top());
		}
	}
}
