/*
 * Turns status codes, posted by the click listener and LoginThread, into the status text, progress
 * bar visibility, an error dialog or the switch to ActMain. MSG_UPDATE_STATUS clears the text and
 * shows the spinner; each other status case hides it.
 */
package com.talrarel.babymonitoring;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class LoginHandler extends Handler {
	/* Login UI update */
	static final int MSG_UPDATE_STATUS = 1;
	static final int MSG_UPDATE_STATUS_NO_INTERNET = 2;
	static final int MSG_UPDATE_STATUS_E_P = 3; // empty name or pwd
	static final int MSG_UPDATE_STATUS_LOGIN_ERROR = 4;
	static final int MSG_UPDATE_STATUS_LOGIN_TIMEOUT = 5;
	static final int MSG_UPDATE_STATUS_DEV_OFFLINE = 6;
	static final int MSG_UPDATE_STATUS_NO_DEV = 7;
	static final int MSG_UPDATE_LOGIN_SUCCESS = 8;
	final ActLogin login;	
	
	LoginHandler(final ActLogin login) {
		this.login = login;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_UPDATE_STATUS:
			this.login.statusText.setText("");
			this.login.progressBar.setVisibility(View.VISIBLE);
			System.out.println("MSG_UPDATE_UI_status_empty");
			break;
		case MSG_UPDATE_STATUS_NO_INTERNET:
			this.login.progressBar.setVisibility(View.INVISIBLE);
			this.login.statusText.setText(this.login.getText(R.string.txt_no_internet));
			break;
		case MSG_UPDATE_STATUS_E_P:
			this.login.progressBar.setVisibility(View.INVISIBLE);
			this.login.statusText.setText(this.login.getText(R.string.txt_empty_emailPwd));
			break;
		case MSG_UPDATE_STATUS_LOGIN_ERROR:
			this.login.progressBar.setVisibility(View.INVISIBLE);
			// arg1 carries LoginThread's error code: -5 inactive account, -3 too many clients, -6
			// bad email or password, and -8 after the third failure, which opens DlgLoginErr
			// instead of setting text; any other code only hides the spinner.
			if (msg.arg1 == -5)
				this.login.statusText.setText(this.login.getText(R.string.txt_inactive_email));
			else if (msg.arg1 == -3) { // too many clients logged in
				this.login.statusText.setText(this.login.getText(R.string.txt_exceed_maxnum));
			} else if (msg.arg1 == -6) {
				this.login.statusText.setText(this.login.getText(R.string.txt_invalid_emailPwd));
			} else if (msg.arg1 == -8) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(login, DlgLoginErr.class);
				login.startActivity(intent);
			}
			break;
		case MSG_UPDATE_STATUS_LOGIN_TIMEOUT:
			this.login.progressBar.setVisibility(View.INVISIBLE);
			this.login.statusText.setText(this.login.getText(R.string.txt_fail_login));
			break;
		case MSG_UPDATE_STATUS_DEV_OFFLINE:
			this.login.progressBar.setVisibility(View.INVISIBLE);
			this.login.statusText.setText(this.login.getText(R.string.txt_inalive));
			break;
		case MSG_UPDATE_STATUS_NO_DEV:
			this.login.progressBar.setVisibility(View.INVISIBLE);
			this.login.statusText.setText(this.login.getText(R.string.txt_fail_listdev));
			break;
		// Reads session.response, so the session and its DeviceInfo must exist before this is
		// sent; LoginThread sends it only after reading a response.
		case MSG_UPDATE_LOGIN_SUCCESS: {
			this.login.progressBar.setVisibility(View.INVISIBLE);

			Intent intent1 = new Intent();
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent1.setClass(this.login, ActMain.class);
			intent1.putExtra("Nick", this.login.session.response.nickname);
			intent1.putExtra("DevItem_Info", this.login.session.response);
			intent1.putExtra("SDPATH", this.login.storagePath);
			intent1.putExtra("USER", this.login.savedEmail);
			// The password arrives in msg.obj from LoginThread, not from the input field.
			intent1.putExtra("PASSWD",(String) msg.obj);
			intent1.putExtra("m_devAddr2", this.login.serverAddress);

			
			this.login.startActivity(intent1);
			// finish takes the login screen off the back stack once ActMain is started.
			this.login.finish();
		}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
