/*
 * Handles the login tap, which the Enter key also triggers: it shows the progress state, then
 * either restarts host resolution or validates the typed email and password, saves them and starts
 * a LoginThread. The static ActLogin.loggingIn flag stops a second tap from starting another login
 * while one runs, and LoginThread clears it on exit.
 */
package com.talrarel.babymonitoring;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
	final ActLogin login;
	
	LoginClickListener(final ActLogin login) {
		this.login = login;
	}

	@Override
	public void onClick(View v) {
		this.login.messageHandler.sendEmptyMessage(LoginHandler.MSG_UPDATE_STATUS);
		
		// With no resolved server, only host resolution is restarted and the no-internet status
		// shown. The user must tap again to log in.
		if(this.login.serverAddress == null) {
			if(this.login.hostResolveThread != null) {
				this.login.hostResolveThread.interrupt();
			}
			this.login.hostResolveThread = null;
			this.login.hostResolveThread = new HostResolveThread(login);
			this.login.hostResolveThread.start();
			this.login.messageHandler
			.sendEmptyMessage(LoginHandler.MSG_UPDATE_STATUS_NO_INTERNET);
		}else {
            ActMain.log("comm relay.example="
                    + login.serverAddress.getHostAddress());

            String tmpUser = this.login.emailField.getText().toString()
                    .trim();
            String tmpPass = this.login.passwordField.getText().toString()
                    .trim();

            // Empty fields after trimming show the empty-field status and return here, leaving
            // loggingIn untouched.
            if (tmpUser.length() > 0 && tmpPass.length() > 0) {
                this.login.saveAccount(tmpUser, tmpPass);
            } else {
                System.out.println("R.string.txt_empty_emailPwd");
                this.login.messageHandler
                        .sendEmptyMessage(LoginHandler.MSG_UPDATE_STATUS_E_P);
                return;
            }

            if (!ActLogin.loggingIn) {
                ActLogin.loggingIn = true;

                // stopThread joins the old thread, so this blocks the tapping thread until it
                // exits.
                if (this.login.loginThread != null) {
                    this.login.loginThread.stopThread();
                    this.login.loginThread = null;
                }

                this.login.loginThread = new LoginThread(this.login,
                        tmpUser, tmpPass);
                this.login.loginThread.start();
            }
        }
	}
}
