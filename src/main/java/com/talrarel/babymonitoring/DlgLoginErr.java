/*
 * Activity with no title bar that shows a login error and hands its OK button to a cancel
 * listener.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

/**
 * 登陆错误提示对话框类
 */
public class DlgLoginErr extends Activity {
	//=====组件=====
	protected Button okButton = null;	//确定按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlglogin_err);
		okButton = (Button)findViewById(R.id.btnOk);
		okButton.setOnClickListener(new DlgLoginErrCancelListener(this));
	}
}
