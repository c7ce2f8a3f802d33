/*
 * Tests the login screen with no relay server running: the stored account row, checks on empty
 * fields, an unresolved server, saving under the remember box, the Enter key and rotation.
 * savedRow reads the single TabAccount row through AccountDao, and tests compare it with what was
 * typed, in one case across two launches that share the database.
 */
package com.talrarel.babymonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	/** The one TabAccount row: email, remember flag, password. */
	private static String[] savedRow(ActLogin login) {
		AccountDao dao = new AccountDao(login);
		// The cursor closes with the try, and the finally closes the DAO even when the one-row
		// assertion fails.
		try (Cursor cursor = dao.queryAll()) {
			assertEquals(1, cursor.getCount());
			cursor.moveToNext();
			// Columns 1 to 3 are read, giving email, remember flag and password as strings.
			return new String[] { cursor.getString(1), cursor.getString(2), cursor.getString(3) };
		} finally {
			dao.close();
		}
	}

	private static String text(ActLogin login, int id) {
		return login.getText(id).toString();
	}

	@Test
	public void firstStartStoresAnEmptyRowThatLaterStartsRead() throws Exception {
		try (Host host = Host.launch()) {
			ActLogin login = AppFlow.toLogin(host);
			// On first start the row has an empty email, flag 0 and an empty password.
			assertEquals("[, 0, ]", java.util.Arrays.toString(savedRow(login)));
			ContentValues values = new ContentValues();
			values.put("email_addr", "parent@example.com");
			values.put("bRemember_pwd", 1);
			values.put("view_pwd", "nursery1");
			// Writes to the row the screen loaded, by its recordId, so the next launch reads these
			// values.
			AccountDao.update(login, "TabAccount", values, (int) login.recordId);
		}
		try (Host host = Host.launch()) {
			ActLogin login = AppFlow.toLogin(host);
			assertEquals("parent@example.com", login.emailField.getText().toString());
			assertEquals("nursery1", login.passwordField.getText().toString());
			assertTrue(login.rememberBox.isChecked());
			// The second start reuses the same row, since savedRow still finds exactly one.
			assertEquals("parent@example.com", savedRow(login)[0]);
		}
	}

	@Test
	public void emptyFieldsAndAnUnresolvedServerShowTheirTexts() throws Exception {
		try (Host host = Host.launch()) {
			ActLogin login = AppFlow.toLogin(host);
			// A password of spaces counts as empty, and no login attempt starts.
			AppFlow.logIn(host, login, "parent@example.com", "  ");
			assertEquals(text(login, R.string.txt_empty_emailPwd), login.statusText.getText().toString());
			assertFalse(ActLogin.loggingIn);
			AppFlow.logIn(host, login, "", "nursery1");
			assertEquals(text(login, R.string.txt_empty_emailPwd), login.statusText.getText().toString());

			// With the resolved address cleared, login reports no internet, after which the screen
			// resolves the server again, here to the loopback address.
			login.serverAddress = null;
			AppFlow.logIn(host, login, "parent@example.com", "nursery1");
			assertEquals(text(login, R.string.txt_no_internet), login.statusText.getText().toString());
			assertEquals(View.INVISIBLE, login.progressBar.getVisibility());
			assertTrue(host.waitUntil(() -> login.serverAddress != null, AppFlow.WAIT));
			assertEquals("127.0.0.1", login.serverAddress.getHostAddress());

			login.serverAddress = null;
			// With sessTimeout set, the missing address still gives the no-internet text.
			login.sessTimeout = 1; // as when the session timed out
			AppFlow.logIn(host, login, "parent@example.com", "nursery1");
			assertEquals(text(login, R.string.txt_no_internet), login.statusText.getText().toString());
		}
	}

	@Test
	public void loginSavesThePasswordOnlyWhileRememberIsTicked() throws Exception {
		try (Host host = Host.launch()) {
			ActLogin login = AppFlow.toLogin(host);
			login.rememberBox.setChecked(true);
			// The stored email comes out without the surrounding spaces.
			AppFlow.logIn(host, login, " parent@example.com ", "nursery1");
			assertEquals("[parent@example.com, 1, nursery1]", java.util.Arrays.toString(savedRow(login)));
			// Waits for the attempt to end so the next login does not overlap it.
			AppFlow.statusOf(host, login);

			login.rememberBox.setChecked(false);
			AppFlow.logIn(host, login, "other@example.com", "nursery2");
			// Unticking stores flag 0 and an empty password.
			assertEquals("[other@example.com, 0, ]", java.util.Arrays.toString(savedRow(login)));
			AppFlow.statusOf(host, login);
		}
	}

	@Test
	public void enterOnThePasswordLogsInOnRelease() throws Exception {
		try (Host host = Host.launch()) {
			ActLogin login = AppFlow.toLogin(host);
			login.emailField.setText("parent@example.com");
			login.passwordField.setText("nursery1");
			login.passwordField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			// Key down alone starts nothing, so the row is still empty.
			assertEquals("", savedRow(login)[0]);
			login.passwordField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			assertEquals("parent@example.com", savedRow(login)[0]);
			// No relay server runs here, so the login ends in the no-answer text.
			assertEquals(text(login, R.string.txt_fail_login), AppFlow.statusOf(host, login));
		}
	}

	private static void assertPictures(ActLogin login, int top, int logo, int... margins) {
		assertSame(login.getDrawable(top).getConstantState(), login.loginLabel.getBackground().getConstantState());
		assertSame(login.getDrawable(logo).getConstantState(), login.logoLabel.getBackground().getConstantState());
		// margins lists the expected top margins in this order: picture, status, login layout.
		View[] layouts = { login.picLayout, login.statusLayout, login.loginLayout };
		for (int i = 0; i < layouts.length; i++) {
			assertEquals(margins[i], ((LinearLayout.LayoutParams) layouts[i].getLayoutParams()).topMargin);
		}
	}

	@Test
	public void rotationSwapsPicturesAndMargins() throws Exception {
		try (Host host = Host.launch()) {
			ActLogin login = AppFlow.toLogin(host);
			RuntimeEnvironment.setQualifiers("+land");
			host.topController().configurationChange();
			// Rotation keeps the same activity instance, so the screen handles the change itself.
			assertSame(login, host.top());
			// Landscape shows the landscape and low pictures with no top margins; portrait
			// restores margins 20, 25 and 40.
			assertPictures(login, R.drawable.login1_land, R.drawable.summer_low, 0, 0, 0);
			RuntimeEnvironment.setQualifiers("+port");
			host.topController().configurationChange();
			assertPictures(login, R.drawable.login1, R.drawable.summer, 20, 25, 40);
		}
	}
}
