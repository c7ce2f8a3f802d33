package com.talrarel.babymonitoring;

import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowAudioTrack;

import stubs.Host;

/** The steps a user takes through the app's screens. */
class AppFlow {
	static final Duration WAIT = Duration.ofSeconds(15);

	/** From the splash to a login screen whose server name is resolved. */
	static ActLogin toLogin(Host host) throws InterruptedException {
		((ActCover) host.top()).skipButton.performClick();
		ActLogin login = host.waitFor(ActLogin.class, WAIT);
		assertTrue(host.waitUntil(() -> login.serverAddress != null, WAIT));
		return login;
	}

	/** Types the credentials and taps login. */
	static void logIn(Host host, ActLogin login, String email, String password) {
		login.emailField.setText(email);
		login.passwordField.setText(password);
		login.loginButton.performClick();
		host.settle();
	}

	/** Logs in and waits on the main screen until the camera's first picture is shown. */
	static ActMain watch(Host host, String email, String password) throws InterruptedException {
		logIn(host, toLogin(host), email, password);
		ActMain main = host.waitFor(ActMain.class, WAIT);
		main.videoView.surfaceCreated(main.videoView.getHolder());
		assertTrue(host.waitUntil(() -> main.snapButton.isEnabled(), WAIT));
		return main;
	}

	/** Follows the loudest 16-bit sample that any AudioTrack plays from now on. */
	static AtomicInteger loudestSound() {
		AtomicInteger loudest = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
			for (int i = 0; i + 1 < pcm.length; i += 2) {
				loudest.accumulateAndGet(Math.abs((short) (pcm[i] & 0xff | pcm[i + 1] << 8)), Math::max);
			}
		});
		return loudest;
	}

	/** The status text of the login screen once it shows one. */
	static String statusOf(Host host, ActLogin login) throws InterruptedException {
		host.waitUntil(() -> !ActLogin.loggingIn && login.statusText.getText().length() > 0, WAIT);
		return login.statusText.getText().toString();
	}
}
