/*
 * Captures the current video frame data for a snapshot first, then opens DlgSnap for a result with
 * request code 1.
 */
package com.talrarel.babymonitoring;

import android.content.Intent;
import android.view.View;

class SnapClickListener implements View.OnClickListener {
	final ActMain main;
	
	SnapClickListener(final ActMain main) {
		super();
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		this.main.videoView.getDataForSnapShot();
		Intent intent1 = new Intent();
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent1.setClass(this.main, DlgSnap.class);
		this.main.startActivityForResult(intent1, 1);
	}
}
