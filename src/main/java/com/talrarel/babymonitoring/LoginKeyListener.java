/*
 * Makes Enter in a login field act as the login button by calling its click handler on key
 * release; returning false still passes the key on.
 */
package com.talrarel.babymonitoring;

import android.view.KeyEvent;
import android.view.View;

class LoginKeyListener implements View.OnKeyListener {
	final ActLogin login;
	
	LoginKeyListener(final ActLogin login) {
		this.login = login;
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			this.login.loginListener.onClick(null);			
		}
		return false;
	}
}
