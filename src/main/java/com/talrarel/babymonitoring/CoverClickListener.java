/*
 * Handles a tap on the cover screen by cancelling its pending delayed action and going straight to
 * login.
 */
package com.talrarel.babymonitoring;

import android.view.View;

class CoverClickListener implements View.OnClickListener {
	final ActCover cover;	
	
	CoverClickListener(final ActCover cover) {
		super();
		this.cover = cover;
	}

	@Override
	public void onClick(View v) {
		cover.cancelDelayed();
		cover.goToLogin();
	}

}
