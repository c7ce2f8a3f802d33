/*
 * Activity with no title bar telling the user the session was disconnected; its OK button goes to
 * a listener created with the activity.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

/**
 * 会话已断开对话框类
 */
public class DlgSessDisconn extends Activity {
	//=====组件=====
	protected Button okButton = null;		//确定按钮

	//=====客户代码=====
	DlgSessDisconnOkListener okListener = new DlgSessDisconnOkListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.dlgsess_disconn);
		this.okButton = (Button)findViewById(R.id.btnOk);
		this.okButton.setOnClickListener(this.okListener);
	}
}
