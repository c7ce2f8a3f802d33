/*
 * Login screen that restores a saved e-mail, remember flag and password from a single account
 * record, and shows a session-timeout notice when the starting intent carries SessTimeout 1.
 * onCreate binds views, starts HostResolveThread, loads or creates the record, then fills the
 * fields; saveAccount writes the fields back to that same record. sendMessage packs what and arg1
 * into a Message for LoginHandler. Orientation changes swap backgrounds and margins in place.
 * onStop interrupts the resolve thread; onDestroy may stop the video stream and asks the login
 * thread to stop.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.InetAddress;

public class ActLogin extends Activity {

	protected EditText emailField;
	protected EditText passwordField;

	protected ProgressBar progressBar;
	protected TextView statusText;
	protected Button loginButton;

	protected CheckBox rememberBox;

	LoginClickListener loginListener;

	/**
	 * Static, so the in-progress state outlives one activity instance; volatile so a change made
	 * on one thread is seen by others.
	 */
	protected static volatile boolean loggingIn = false;
	protected LinearLayout picLayout;
	protected LinearLayout statusLayout;
	protected LinearLayout loginLayout;
	protected TextView loginLabel;
	protected TextView logoLabel;

	/**
	 * onDestroy reads its response to decide whether to request the stream change.
	 */
	protected Connection session = null;
	protected String storagePath = null;

	/**
	 * Row id of the account record; -1 until loadFromDb finds or inserts it, and saveAccount
	 * writes only when it is 0 or more.
	 */
	protected long recordId = -1;
	protected String savedEmail = "";
	/**
	 * 1 when the password is remembered, 0 otherwise, matching the bRemember_pwd column.
	 */
	protected int rememberFlag = 0;
	protected String savedPassword = "";
	protected int retryCount = 0;

	/**
	 * Copied from the SessTimeout intent extra; 1 shows the session-timeout text.
	 */
	protected int sessTimeout = 0;
	protected boolean active = true;

	/**
	 * The click listener is built before any view exists and is attached later in
	 * findViewAndSetListener.
	 */
	public ActLogin() {
		loginListener = new LoginClickListener(this);
	}

	protected InetAddress serverAddress = null;
	/**
	 * Created with the activity; onCreate starts it, and onStop interrupts it and clears the
	 * reference.
	 */
	protected HostResolveThread hostResolveThread = new HostResolveThread(this);
	protected LoginThread loginThread = null;

	Handler messageHandler = new LoginHandler(this);

	protected void findViewAndSetListener() {

		picLayout = (LinearLayout) findViewById(R.id.lay_id_summer_pic);
		statusLayout = (LinearLayout) findViewById(R.id.lay_txt_status);
		loginLayout = (LinearLayout) findViewById(R.id.lay_btnLogin);

		loginLabel = (TextView) findViewById(R.id.id_login1_pic);
		logoLabel = (TextView) findViewById(R.id.id_summer_pic);

		statusText = (TextView) findViewById(R.id.txt_status);

		emailField = (EditText) findViewById(R.id.edt_email);
		passwordField = (EditText) findViewById(R.id.edt_passwd);

		loginButton = (Button) findViewById(R.id.btnLogin);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		System.out.println(" findViewAndSetListener, m_bLogining=" + loggingIn);
		// The progress bar stays visible only when a login is already running as the views are
		// bound, for example after the screen is recreated mid-login.
		if (loggingIn == false) {
			progressBar.setVisibility(View.INVISIBLE);
		}

		rememberBox = (CheckBox) findViewById(R.id.checkBox1);

		loginButton.setOnClickListener(loginListener);
		passwordField.setOnKeyListener(new LoginKeyListener(this));

	}

	public void sendMessage(int what, int arg1) {

		// obtainMessage takes a pooled Message already targeted at messageHandler; only what and
		// arg1 are filled in.
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		messageHandler.sendMessage(msg);
	}

	protected void saveAccount(String userId, String password) {

		// Does nothing until loadFromDb has set a record id, for example when the database call
		// there failed.
		if (recordId >= 0) {

			ContentValues values = new ContentValues();
			values.put("email_addr", userId);
			// With the box unchecked an empty password is stored, so the saved password is cleared
			// when remember is off.
			if (rememberBox.isChecked()) {
				rememberFlag = 1;
				values.put("bRemember_pwd", 1);
				values.put("view_pwd", password);

			} else {
				rememberFlag = 0;
				values.put("bRemember_pwd", 0);
				values.put("view_pwd", "");
			}
			// Update failures are only printed; rememberFlag has already changed by then.
			try {
				AccountDao.update(this, "TabAccount", values, (int) recordId);
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

	protected void loadFromDb() {
		// view_pwd/bRemember_pwd
		try {

			// This first DAO only counts rows and is closed before the insert or the query opens
			// another.
			AccountDao primaryDao = new AccountDao(this);

			int nRecNum = primaryDao.count();
			System.out.println(" loadFromDB(), nRecNum=" + nRecNum);
			primaryDao.close();

			// With no record yet, an empty one is inserted and its id kept, so later saves update
			// it.
			if (nRecNum <= 0) {

				ContentValues values = new ContentValues();
				values.put("email_addr", "");
				values.put("bRemember_pwd", 0);
				values.put("view_pwd", "");

				recordId = AccountDao.insert(this, "TabAccount", values);

				System.out.println(" loadFromDB(), m_id=" + recordId);

			} else {

				AccountDao queryDao = new AccountDao(this);

				Cursor cursor = queryDao.queryAll();
				// Only the first row is read, taking columns 0 to 3 as id, email, remember flag
				// and password.
				if (cursor.moveToNext()) {
					recordId = cursor.getLong(0);
					savedEmail = cursor.getString(1);
					rememberFlag = cursor.getInt(2);
					savedPassword = cursor.getString(3);
				}
				cursor.close();

				queryDao.close();

			}

		} catch (Exception e1) {

			// Any database error leaves recordId at -1 and the saved fields at their defaults, so
			// saveAccount later does nothing.
			e1.printStackTrace();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The orientation is read from the resources' current configuration rather than from
		// newConfig.
		Configuration c = getResources().getConfiguration();

		// Landscape uses the login1_land and summer_low backgrounds with zero top margins;
		// portrait sets top margins of 20, 25 and 40 pixels on the picture, status and login rows.
		if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println("ORIENTATION_LANDSCAPE");

			Drawable textBg = getResources().getDrawable(R.drawable.login1_land);
			loginLabel.setBackgroundDrawable(textBg);

			textBg = getResources().getDrawable(R.drawable.summer_low);
			logoLabel.setBackgroundDrawable(textBg);

			LinearLayout.LayoutParams lay_para = (LinearLayout.LayoutParams) picLayout
					.getLayoutParams();
			lay_para.setMargins(0, 0, 0, 0);
			picLayout.setLayoutParams(lay_para);
			// requestLayout applies the new margins on the next layout pass.
			picLayout.requestLayout();

			lay_para = (LinearLayout.LayoutParams) statusLayout
					.getLayoutParams();
			lay_para.setMargins(0, 0, 0, 0);
			statusLayout.setLayoutParams(lay_para);
			statusLayout.requestLayout();

			lay_para = (LinearLayout.LayoutParams) loginLayout.getLayoutParams();
			lay_para.setMargins(0, 0, 0, 0);
			loginLayout.setLayoutParams(lay_para);
			loginLayout.requestLayout();

		} else if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
			System.out.println("ORIENTATION_PORTRAIT");

			Drawable textBg = getResources().getDrawable(R.drawable.login1);
			loginLabel.setBackgroundDrawable(textBg);

			textBg = getResources().getDrawable(R.drawable.summer);
			logoLabel.setBackgroundDrawable(textBg);

			LinearLayout.LayoutParams lay_para = (LinearLayout.LayoutParams) picLayout
					.getLayoutParams();
			lay_para.setMargins(0, 20, 0, 0);
			picLayout.setLayoutParams(lay_para);
			picLayout.requestLayout();

			lay_para = (LinearLayout.LayoutParams) statusLayout
					.getLayoutParams();
			lay_para.setMargins(0, 25, 0, 0);
			statusLayout.setLayoutParams(lay_para);
			statusLayout.requestLayout();

			lay_para = (LinearLayout.LayoutParams) loginLayout.getLayoutParams();
			lay_para.setMargins(0, 40, 0, 0);
			loginLayout.setLayoutParams(lay_para);
			loginLayout.requestLayout();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// Views must be bound before the loaded values are written into them below.
		findViewAndSetListener();
		storagePath = Environment.getExternalStorageDirectory().toString();

		// The resolve thread runs alongside the database load below.
		if (hostResolveThread != null) {
			hostResolveThread.start();
		}

		loadFromDb();

		emailField.setText(this.savedEmail);

		if (rememberFlag != 0) {
			rememberBox.setChecked(true);
		} else {
			rememberBox.setChecked(false);
		}

		passwordField.setText(savedPassword);
		System.out.println(" ActLogin, onCreate(.), m_bLogining="
				+ ActLogin.loggingIn);

		Intent intent = this.getIntent();
		if (intent != null) {
			System.out.println("ActLogin.intent=" + intent);
			// A missing extra yields 0, leaving the status text as it is.
			this.sessTimeout = intent.getIntExtra("SessTimeout", 0);
			if (sessTimeout == 1) {
				statusText.setText(R.string.txt_sess_timeout);
			}
		}

	}

	@Override
	protected void onDestroy() {
		System.out.println("ActLogin onDestroy");
		// No stream request is sent when no session was set.
		if (session != null) {
			boolean bExitVideoSession = true;
			DeviceInfo deviceInfo = session.response;
			// keep the video session only for a live device that streams over P2P
			if (deviceInfo != null
					&& !deviceInfo.alive.equals("0") && !deviceInfo.isHttpStream) {
				bExitVideoSession = false;
			}
			if ( bExitVideoSession ) {
				ActMain.avControl.requestStream(0);
			}
		}

		if (loginThread != null) {
			// stopThread is asked for before super.onDestroy, and the thread is not joined here.
			loginThread.stopThread();
			
		}

		super.onDestroy();
	}

	@Override
	protected void onStop() {

		if (hostResolveThread != null) {
			// interrupt only signals the thread; clearing the reference keeps a later onStop from
			// interrupting it again.
			hostResolveThread.interrupt();

			hostResolveThread = null;

		}

		System.out.println("ActLogin onStop()");
		super.onStop();
	}

}
