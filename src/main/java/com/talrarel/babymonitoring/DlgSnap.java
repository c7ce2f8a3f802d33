/*
 * Snapshot dialog whose add-photo and cancel buttons are each bound to their own listener, which
 * receives this activity.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

/**
 * 截屏对话框
 */
public class DlgSnap extends Activity {
	//=====组件=====
	protected Button addPhotoButton = null;	//添加照片按钮
	protected Button cancelButton = null;	//取消按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlgsnap);
		addPhotoButton = (Button)findViewById(R.id.btnAddPhoto);
		addPhotoButton.setOnClickListener( new DlgSnapOkListener(this));
		cancelButton = (Button)findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new DlgSnapCancelListener(this));
	}
}
