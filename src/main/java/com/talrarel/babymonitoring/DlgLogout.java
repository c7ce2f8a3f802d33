/*
 * Activity asking whether to log out, with its logout and cancel buttons each wired to its own
 * listener.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

/**
 * 登出对话框类
 */
public class DlgLogout extends Activity{
	//=====组件=====
	protected Button logoutButton = null;	//登出按钮
	protected Button cancelButton = null;	//取消按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlglogout);
		// Each listener is given this activity, so it can act on the dialog when its button is
		// clicked.
		logoutButton = (Button)findViewById(R.id.btnLogout);
		logoutButton.setOnClickListener(new DlgLogoutOkListener(this));
		cancelButton = (Button)findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new DlgLogoutCancelListener(this));
	}
}
