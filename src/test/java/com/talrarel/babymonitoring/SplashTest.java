/*
 * Tests the splash screen: its cover colour, the five-second move to login, the skip button,
 * rotation, low screens, and that launching sets the root logger to DEBUG. coverColor reads the
 * colour behind the skip button and color reads a colour resource, so tests compare the shown
 * cover with the cover or cover_low drawable.
 */
package com.talrarel.babymonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.alvanex.android.log.Level;
import com.alvanex.android.log.Logger;
import com.alvanex.core.LoggerManager;
import com.alvanex.core.api.LoggerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private static int coverColor(ActCover cover) {
		return ((ColorDrawable) ((View) cover.skipButton.getParent()).getBackground()).getColor();
	}

	private static int color(int drawable) {
		return ((ColorDrawable) RuntimeEnvironment.getApplication().getDrawable(drawable)).getColor();
	}

	@Test
	public void splashOpensLoginAfterFiveSeconds() throws Exception {
		try (Host host = Host.launch()) {
			ActCover cover = host.top();
			assertEquals(color(R.drawable.cover), coverColor(cover));
			// At 4.5 seconds the splash is still on top; the next half second opens login.
			host.run(Duration.ofMillis(4500));
			assertSame(cover, host.top());
			host.run(Duration.ofMillis(500));
			assertTrue(host.top() instanceof ActLogin);
			assertTrue(cover.isFinishing());
		}
	}

	@Test
	public void skipOpensLoginAtOnce() throws Exception {
		try (Host host = Host.launch()) {
			((ActCover) host.top()).skipButton.performClick();
			host.settle();
			assertTrue(host.top() instanceof ActLogin);
			host.run(Duration.ofSeconds(10));
			assertTrue("the cancelled timer opens no second login screen", host.top() instanceof ActLogin);
		}
	}

	@Test
	public void rotatingTheSplashOpensLoginOnce() throws Exception {
		try (Host host = Host.launch()) {
			host.run(Duration.ofSeconds(2));
			RuntimeEnvironment.setQualifiers("+land");
			host.topController().configurationChange();
			ActCover cover = host.top();
			// Rotating at 2 seconds makes a new splash; five seconds later exactly one activity
			// has been started.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertNotNull(shadowOf(cover).getNextStartedActivity());
			assertNull("the first splash is gone with its timer", shadowOf(cover).getNextStartedActivity());
		}
	}

	@Test
	public void lowScreenShowsLowCover() throws Exception {
		// Qualifiers set before launch give a 480x320 dp landscape screen, which picks cover_low.
		RuntimeEnvironment.setQualifiers("w480dp-h320dp-land-mdpi");
		try (Host host = Host.launch()) {
			assertEquals(color(R.drawable.cover_low), coverColor(host.top()));
		}
	}

	@Test
	public void splashConfiguresTheRootLogger() throws Exception {
		Logger root = LoggerManager.INSTANCE.getLogger();
		assertSame(root, LoggerFactory.getLogger());
		assertEquals(Level.DEBUG, root.getLevel());
		// Clearing the level shows that launching the app sets DEBUG again.
		root.setLevel(null);
		try (Host host = Host.launch()) {
			assertEquals(Level.DEBUG, root.getLevel());
		}
	}
}
