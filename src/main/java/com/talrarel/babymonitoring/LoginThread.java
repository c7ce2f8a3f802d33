/*
 * Runs one login attempt: it creates a Connection on port 80 to the resolved server, points the
 * shared discovery manager at that server and sends the credentials, then polls the connection
 * until discovery fills its response. The answer maps to exactly one LoginHandler status, checked
 * in order: timeout, failed credentials, more than 3 online, inactive account, then device alive
 * or offline. ActLogin.loggingIn is cleared on exit so a later tap can start a new attempt.
 */
package com.talrarel.babymonitoring;

import android.os.Message;

class LoginThread extends Thread {
	final ActLogin login;
	volatile boolean running = false;
	private String account = "";
	private String passcode = "";
	
	public LoginThread(final ActLogin login, String user, String pwd) {
		super();
		this.login = login;
		this.account = user;
		this.passcode = pwd;
	}
	
	public void stopThread() {
		this.running = false;
		try {
			if (this.isAlive()) {
				try {
					this.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			System.out.println(" ThreadLogin, stopThread()");
		} catch (NullPointerException e) {
			;
		}
	}
	
	@Override
	public void run() {
		super.run();
		
		this.running = true;
		System.out.println("--- ThreadLogin going...");
		
		// session must be set before initialize, because discovery callbacks write their answer
		// into it.
		this.login.session = new Connection(this.login.serverAddress, 80);
		ActMain.avControl.initialize(this.login.session);
		
		DeviceInfo info = null;
		String strRESP = "";		
		
		ActMain.avControl.setServerAddr(this.login.serverAddress.getHostAddress());
		ActMain.avControl.setDiscoverDevice(this.account, this.passcode);
		
		while (this.login.session != null) {
			if (this.login.session.response != null) {
				info = this.login.session.response;
				strRESP = info.response;
				
				int nRespLen = strRESP.length();
				System.out.println("ThreadLogin.run, nRespLen=" + nRespLen + ", strRESPONSE=" + strRESP);
				if (nRespLen > 0) {
					if (strRESP.compareToIgnoreCase("success") != 0) {
						if (strRESP.compareToIgnoreCase("timeout") == 0) {
							this.login.sendMessage(LoginHandler.MSG_UPDATE_STATUS_LOGIN_TIMEOUT, 0);
							break;
						}
						// retryCount lives on ActLogin, so it counts across attempts: the first
						// two bad answers report -6, the third reports -8 and resets it to 0.
						this.login.retryCount++;
						if (this.login.retryCount >= 3) {
							this.login.retryCount = 0;
							this.login.sendMessage(LoginHandler.MSG_UPDATE_STATUS_LOGIN_ERROR, -8);
							break;
						}
						this.login.sendMessage(LoginHandler.MSG_UPDATE_STATUS_LOGIN_ERROR, -6);
						break;
					}
					System.out.println("ThreadLogin.run, nOnLines=" + info.onlineCount);
					// For example, 4 clients online gives -3, while 3 passes.
					if (info.onlineCount > 3) {
						this.login.sendMessage(LoginHandler.MSG_UPDATE_STATUS_LOGIN_ERROR, -3);
						break;
					}
					// active and alive must equal the string "1"; any other value counts as no.
					if (!info.active.equals("1")) {
						this.login.sendMessage(LoginHandler.MSG_UPDATE_STATUS_LOGIN_ERROR, -5);
						break;
					}
					if (info != null) {
						if (info.alive.equals("1")) {
							// go to the main panel via the login handler
							Message message = this.login.messageHandler.obtainMessage();
							message.what = LoginHandler.MSG_UPDATE_LOGIN_SUCCESS;
							// The password travels in the message so the handler can pass it to
							// ActMain.
							message.obj = this.passcode;
							this.login.messageHandler.sendMessage(message);
							break;
						}
						this.login.sendMessage(LoginHandler.MSG_UPDATE_STATUS_DEV_OFFLINE, 0);
						break;
					}
					this.login.sendMessage(LoginHandler.MSG_UPDATE_STATUS_NO_DEV, 0);
					break;
				}
				/* response still empty, wait */
				try {
					// A response whose text is empty is checked again after 100 ms.
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// stopThread clears running, ending the poll even when no answer has arrived.
			if (!this.running) {
				break;
			}
		}

		ActLogin.loggingIn = false;
		
		System.out.println("--- ThreadLogin exit");
	}

}
