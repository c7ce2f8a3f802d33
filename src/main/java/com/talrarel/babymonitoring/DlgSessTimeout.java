/*
 * Dialog activity that closes itself after 30 s with RESULT_OK. It posts its own run on
 * timerHandler in onCreate; stopTimer removes that post. ActMain starts it with request code 3 and
 * treats RESULT_OK as the end of the session.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

/**
 * 会话超时对话框类，用于实现该模态对话框，并据此设计计时器
 */
public class DlgSessTimeout extends Activity
	implements Runnable
{
	//------ 实例引用------
	protected Button okButton = null;

	//-- 确定按钮监听
	DlgSessTimeoutCancelListener okListener = new DlgSessTimeoutCancelListener(this);

	//-- 定时管理器
	DlgSessTimeoutHandler timerHandler = new DlgSessTimeoutHandler(this);

	/**
	 * 停止计时器
	 * @see DlgSessTimeout#startTimer(int)
	 * @see DlgSessTimeout#run()
	 */
	protected void stopTimer(){
		// Removes only this activity's pending run from timerHandler.
		this.timerHandler.removeCallbacks(this);
		System.out.println("DlgSessTimeout: stopTimer()");
	}
	/**
	 * 启动计时器
	 * @see DlgSessTimeout#stopTimer()
	 */
	protected void startTimer(int timeDelay){
		this.timerHandler.postDelayed(this, timeDelay);
		System.out.println("DlgSessTimeout: startTimer()");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.dlgsess_timeout);
		this.okButton = (Button)findViewById(R.id.btnOk);
		this.okButton.setOnClickListener(this.okListener);

		// The dialog closes by itself 30000 ms after it is created unless stopTimer runs first.
		this.startTimer(30000);
	}

	@Override
	public void run() {
		// The result is set before finish so the caller receives RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
		System.out.println("DlgSessTimeout: task has been executed");
	}
}
