/*
 * Click handler that records RESULT_CANCELED, then finishes the DlgLogout activity so its launcher
 * sees a cancel.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.view.View;

class DlgLogoutCancelListener implements View.OnClickListener {

	final DlgLogout dlg;

	DlgLogoutCancelListener(DlgLogout dlg) {
		this.dlg = dlg;
	}

	@Override
	public void onClick(View v) {
		dlg.setResult(Activity.RESULT_CANCELED);
		dlg.finish();
	}


}
