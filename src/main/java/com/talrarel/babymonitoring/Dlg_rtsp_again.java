/*
 * Retry dialog whose OK and cancel buttons are each bound to their own listener, which receives
 * this activity.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

/**
 * RTSP 重试对话框
 */
public class Dlg_rtsp_again extends Activity{
	//=====组件=====
	protected Button okButton = null;	//确定按钮
	protected Button cancelButton = null;	//取消按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_rtsp_again);
		okButton = (Button)findViewById(R.id.btnOk);
		okButton.setOnClickListener(new DlgRtspAgainOkListener(this));
		cancelButton = (Button)findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new DlgRtspAgainCancelListener(this));
	}
}
