/*
 * Splash screen that picks the cover_low or cover layout from the display height, attaches a
 * listener to the skip button, and calls LogConfigurator.configure. After five seconds it opens
 * ActLogin with FLAG_ACTIVITY_CLEAR_TOP and finishes itself. The activity itself is the Runnable
 * posted to CoverHandler, and onDestroy removes it so the delayed jump cannot run after the screen
 * is gone.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Button;

import com.alvanex.android.log.config.LogConfigurator;

public class ActCover extends Activity implements Runnable {

	CoverHandler delayHandler = new CoverHandler(this);
	protected Button skipButton;

	/**
	 * Static, so the size measured in onCreate sits in one shared object across instances.
	 */
	public static DisplayMetrics metrics = new DisplayMetrics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Display display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);

		// Screens 320 pixels high or less get cover_low; for example 480x320 uses it and 800x480
		// does not.
		if (metrics.heightPixels <= 320) {
			setContentView(R.layout.cover_low);
		} else {
			setContentView(R.layout.cover);
		}

		System.out.println("WxH=" + metrics.widthPixels + "x"
				+ metrics.heightPixels);

		skipButton = (Button) this.findViewById(R.id.btntoActLogin);

		this.skipButton.setOnClickListener(new CoverClickListener(this));
		this.scheduleDelayed(5000);

		LogConfigurator logConfigurator = LogConfigurator.getInstance(this);
		logConfigurator.configure();

	}

	@Override
	protected void onDestroy() {
		// Removing the pending callback stops run from starting ActLogin after this activity is
		// destroyed.
		this.cancelDelayed();
		super.onDestroy();
	}

	protected void scheduleDelayed(int delayMs) {
		delayHandler.postDelayed(this, delayMs);
	}

	protected void cancelDelayed() {
		delayHandler.removeCallbacks(this);
	}

	@Override
	public void run() {
		this.goToLogin();
		System.out.println("ActCover: task has been executed");
	}

	protected void goToLogin() {
		Intent intent = new Intent();
		/* 开启Activity */
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(ActCover.this, ActLogin.class);
		this.startActivity(intent);
		// finish takes the cover off the back stack, so Back does not return to it.
		this.finish();

	}
}
