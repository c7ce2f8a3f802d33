package com.talrarel.babymonitoring;

import android.view.View;

class DlgLogoutCancelListener implements View.OnClickListener {

	final DlgLogout dlg;

	DlgLogoutCancelListener(DlgLogout dlg) {
		this.dlg = dlg;
	}

	/**
	 * Result 0 equals Activity.RESULT_CANCELED, so the caller sees a cancel.
	 */
	@Override
	public void onClick(View v) {
		dlg.setResult(0);
		dlg.finish();
	}


}
