/*
 * Tests the main screen's live view against the relay server of WithRelayServer: pictures and
 * sound, snapshots, logout, session timeout, loss of the stream and rotation. Each test logs in
 * through AppFlow.watch, then drives dialogs by clicking their buttons and calling host.settle.
 * assertCameraPicture and barOf read colours back from decoded bitmaps, and tick advances the
 * scheduler in 10-second steps with short real sleeps between them so data arriving on real
 * threads keeps up.
 */
package com.talrarel.babymonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Camera;
import stubs.Host;
import stubs.RelayServer;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends WithRelayServer {
	private static final Duration TICK = Duration.ofSeconds(10);
	/** The picture's quadrants show the camera's colours, give or take the codec's loss. */
	static void assertCameraPicture(Bitmap picture) {
		// Samples the centre of each quadrant: quadrant q has column q % 2 and row q / 2, so
		// quadrant 3 is read at (3 * WIDTH / 4, 3 * HEIGHT / 4).
		for (int quadrant = 0; quadrant < 4; quadrant++) {
			int pixel = picture.getPixel(quadrant % 2 * Camera.WIDTH / 2 + Camera.WIDTH / 4,
					quadrant / 2 * Camera.HEIGHT / 2 + Camera.HEIGHT / 4);
			int[] expected = Camera.QUADRANTS[quadrant];
			// Splits the ARGB pixel into red, green and blue, dropping alpha.
			int[] actual = { pixel >> 16 & 0xff, pixel >> 8 & 0xff, pixel & 0xff };
			for (int c = 0; c < 3; c++) {
				// Each channel may differ by at most 23 from the expected value.
				assertTrue("quadrant " + quadrant, Math.abs(expected[c] - actual[c]) < 24);
			}
		}
	}

	/** Where the moving bar starts in the picture's middle band. */
	private static int barOf(Bitmap picture) {
		int x = 0;
		// Walks the middle row from the left while red stays above 64; the result is the first
		// column with red of 64 or less, or WIDTH when there is none.
		while (x < Camera.WIDTH && (picture.getPixel(x, Camera.HEIGHT / 2) >> 16 & 0xff) > 64) {
			x++;
		}
		return x;
	}

	/** Ticks of the session timer, with real time between them for the camera's data to arrive. */
	private static void tick(Host host, int ticks) throws InterruptedException {
		for (int i = 0; i < ticks; i++) {
			// The real sleep lets network and decoder threads deliver data before the scheduled 10
			// seconds run.
			Thread.sleep(200);
			host.run(TICK);
		}
	}

	@Test
	public void cameraPicturesAndSoundArePlayed() throws Exception {
		AtomicInteger loudest = AppFlow.loudestSound();
		try (Host host = Host.launch()) {
			ActMain main = AppFlow.watch(host, "parent@example.com", "nursery1");
			assertEquals(View.GONE, main.frameLayout.getVisibility());
			// Drawables loaded from one resource share a ConstantState, so comparing those tells
			// whether the button shows main_snap.
			assertSame(main.getDrawable(R.drawable.main_snap).getConstantState(),
					main.snapButton.getBackground().getConstantState());
			assertCameraPicture(main.videoView.frameBitmap);
			assertTrue(host.waitUntil(() -> loudest.get() > 1000, AppFlow.WAIT));
		}
	}

	@Test
	public void snapshotSavesTheFrameWhenTheCardIsMounted() throws Exception {
		try (Host host = Host.launch()) {
			ActMain main = AppFlow.watch(host, "parent@example.com", "nursery1");
			File folder = new File(main.sdPath, "DCIM/Snapshots");

			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			main.snapButton.performClick();
			host.settle();
			((DlgSnap) host.top()).cancelButton.performClick();
			host.settle();
			assertSame(main, host.top());
			assertFalse(folder.exists());

			main.snapButton.performClick();
			host.settle();
			// The snapshot bitmap is the frame captured at the tap; the wait below proves the live
			// picture has moved past it, so the saved file must hold the tapped frame and not the
			// current one.
			Bitmap snapshot = main.videoView.snapshotBitmap;
			assertTrue("the picture moves on", host.waitUntil(() -> barOf(main.videoView.frameBitmap) != barOf(snapshot), AppFlow.WAIT));
			((DlgSnap) host.top()).addPhotoButton.performClick();
			host.settle();
			assertEquals(main.getText(R.string.toast_snap1), ShadowToast.getTextOfLatestToast());
			File[] saved = folder.listFiles();
			assertEquals(1, saved.length);
			// The name is eight digits, an underscore, then three two-digit groups joined by dots,
			// ending in .png.
			assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{8}_\\d\\d\\.\\d\\d\\.\\d\\d\\.png"));
			Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
			assertCameraPicture(picture);
			assertEquals("the picture of the tap", barOf(snapshot), barOf(picture));

			// With storage removed the save is refused with a toast and the folder keeps its one
			// file.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			main.snapButton.performClick();
			host.settle();
			((DlgSnap) host.top()).addPhotoButton.performClick();
			host.settle();
			assertEquals(main.getText(R.string.toast_noSDCard), ShadowToast.getTextOfLatestToast());
			assertEquals(1, folder.listFiles().length);
		}
	}

	@Test
	public void logoutReturnsToLoginOnlyOnOk() throws Exception {
		try (Host host = Host.launch()) {
			ActMain main = AppFlow.watch(host, "parent@example.com", "nursery1");
			main.logoutButton.performClick();
			host.settle();
			((DlgLogout) host.top()).cancelButton.performClick();
			host.settle();
			assertSame(main, host.top());
			main.logoutButton.performClick();
			host.settle();
			((DlgLogout) host.top()).logoutButton.performClick();
			host.settle();
			assertTrue(host.top() instanceof ActLogin);
			assertTrue(main.isDestroyed());
		}
	}

	@Test
	public void sessionTimeoutAsksAndReturnsToLoginWhenUnanswered() throws Exception {
		try (Host host = Host.launch()) {
			ActMain main = AppFlow.watch(host, "parent@example.com", "nursery1");
			// 58 ticks, 580 seconds, leave the main screen on top and the 59th brings the timeout
			// dialog, so the timer fires between 580 and 590 seconds.
			tick(host, 58);
			assertSame(main, host.top());
			tick(host, 1);
			((DlgSessTimeout) host.top()).okButton.performClick();
			host.settle();
			assertSame(main, host.top());
			assertNotNull("still playing", main.decoder);

			// After OK the count starts again: another 59 ticks show the dialog again.
			tick(host, 59);
			assertTrue(host.top() instanceof DlgSessTimeout);
			// Left unanswered for 30 seconds, the dialog stops playback and returns to login with
			// the timeout text.
			host.run(Duration.ofSeconds(30));
			ActLogin login = host.top();
			assertNull(main.decoder);
			assertEquals(login.getText(R.string.txt_sess_timeout), login.statusText.getText().toString());
		}
	}

	@Test
	public void idleStreamDisconnectsAndOkReconnects() throws Exception {
		try (Host host = Host.launch()) {
			ActMain main = AppFlow.watch(host, "parent@example.com", "nursery1");
			server.close();
			Thread.sleep(1500); // what had arrived plays out
			tick(host, 1); // its period still had data
			// The first tick without data still leaves the main screen; only the next one opens
			// the dialog, so one empty period alone is not a disconnect.
			tick(host, 1);
			assertSame(main, host.top());
			tick(host, 1);
			DlgSessDisconn dialog = host.top();
			assertNull(main.decoder);

			server = RelayServer.start();
			dialog.okButton.performClick();
			host.settle();
			assertSame(main, host.top());
			// Snap stays disabled until a first picture arrives from the restarted stream.
			assertFalse(main.snapButton.isEnabled());
			assertTrue("pictures come again", host.waitUntil(() -> main.snapButton.isEnabled(), AppFlow.WAIT));
			assertNotNull(main.decoder);
		}
	}

	@Test
	public void landscapeShowsTheVideoFullScreen() throws Exception {
		try (Host host = Host.launch()) {
			ActMain main = AppFlow.watch(host, "parent@example.com", "nursery1");
			View[] controls = { main.mainText, main.bandText, main.controlLayout, main.snapButton, main.logoutButton };
			RuntimeEnvironment.setQualifiers("+land");
			host.topController().configurationChange();
			for (View control : controls) {
				assertEquals(View.GONE, control.getVisibility());
			}
			// A 1280x720 surface holds a centred 4:3 box 960 wide: left (1280 - 960) / 2 = 160,
			// right 160 + 960 = 1120.
			main.videoView.surfaceChanged(main.videoView.getHolder(), 0, 1280, 720);
			assertEquals("4:3 in the middle of the screen", 160, main.videoView.videoRect.left);
			assertEquals(1120, main.videoView.videoRect.right);

			RuntimeEnvironment.setQualifiers("+port");
			host.topController().configurationChange();
			for (View control : controls) {
				assertEquals(View.VISIBLE, control.getVisibility());
			}
			// In portrait the 720-wide surface fixes the box width, giving height 720 * 3 / 4 =
			// 540 at left 0.
			main.videoView.surfaceChanged(main.videoView.getHolder(), 0, 720, 1280);
			assertEquals(0, main.videoView.videoRect.left);
			assertEquals(540, main.videoView.videoRect.height());
		}
	}
}
