/*
 * Tests the live view of a camera streamed over HTTP, against the relay server that
 * WithRelayServer keeps in server. failToStart lets the login succeed and then closes the server,
 * so starting the stream fails and a Dlg_rtsp_again dialog shows; two tests answer it with OK or
 * Cancel.
 */
package com.talrarel.babymonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.RelayServer;

@RunWith(RobolectricTestRunner.class)
public class HttpCameraTest extends WithRelayServer {
	@Test
	public void httpCameraPicturesAndSoundArePlayed() throws Exception {
		AtomicInteger loudest = AppFlow.loudestSound();
		try (Host host = Host.launch()) {
			ActMain main = AppFlow.watch(host, "http@example.com", "playroom1");
			assertEquals("Playroom Cam", main.mainText.getText().toString());
			assertTrue(main.devItem.isHttpStream);
			assertEquals(View.GONE, main.frameLayout.getVisibility());
			LiveViewTest.assertCameraPicture(main.videoView.frameBitmap);
			// The loudest sample is an absolute 16-bit value, so above 1000 means real sound
			// reached an AudioTrack rather than near-silence.
			assertTrue(host.waitUntil(() -> loudest.get() > 1000, AppFlow.WAIT));
		}
	}

	/** Logs in while the camera answers, and opens the main screen once it does not. */
	private Dlg_rtsp_again failToStart(Host host) throws Exception {
		ActLogin login = AppFlow.toLogin(host);
		login.emailField.setText("http@example.com");
		login.passwordField.setText("playroom1");
		login.loginButton.performClick();
		// Polls until the login attempt ends, so the server closes only after the account was
		// accepted; closed sooner, the login itself would fail with its own text.
		while (ActLogin.loggingIn) {
			Thread.sleep(20);
		}
		server.close();
		return host.waitFor(Dlg_rtsp_again.class, AppFlow.WAIT);
	}

	@Test
	public void okStartsTheLiveViewOnceTheCameraIsBack() throws Exception {
		try (Host host = Host.launch()) {
			Dlg_rtsp_again first = failToStart(host);
			first.okButton.performClick();
			host.settle();
			Dlg_rtsp_again dialog = host.waitFor(Dlg_rtsp_again.class, AppFlow.WAIT);
			// A retry while the server is still down shows a second, separate dialog rather than
			// keeping the first one.
			assertNotSame("the failed try asks again", first, dialog);

			// A fresh server is stored back into server so the second OK finds the camera
			// answering.
			server = RelayServer.start();
			dialog.okButton.performClick();
			host.settle();
			ActMain main = host.top();
			main.videoView.surfaceCreated(main.videoView.getHolder());
			assertTrue(host.waitUntil(() -> main.snapButton.isEnabled(), AppFlow.WAIT));
			LiveViewTest.assertCameraPicture(main.videoView.frameBitmap);
		}
	}

	@Test
	public void cancelLeavesTheLiveViewStopped() throws Exception {
		try (Host host = Host.launch()) {
			failToStart(host).cancelButton.performClick();
			host.settle();
			ActMain main = host.top();
			// Two seconds of scheduled time pass to show that no retry starts and no other screen
			// opens.
			host.run(Duration.ofSeconds(2));
			assertSame(main, host.top());
			assertFalse(main.snapButton.isEnabled());
		}
	}
}
