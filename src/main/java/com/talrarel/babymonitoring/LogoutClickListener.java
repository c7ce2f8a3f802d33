/*
 * Opens DlgLogout for a result with request code 0, which tells it apart from the snapshot (1),
 * retry (2) and disconnect (4) dialogs ActMain also starts.
 */
package com.talrarel.babymonitoring;

import android.content.Intent;
import android.view.View;

class LogoutClickListener implements View.OnClickListener {
	final ActMain main;
	
	LogoutClickListener(final ActMain main) {
		super();
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this.main, DlgLogout.class);
		this.main.startActivityForResult(intent, 0);
	}
}
