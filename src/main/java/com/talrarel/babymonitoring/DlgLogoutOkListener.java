/*
 * Click handler that records RESULT_OK, then finishes the DlgLogout activity so its launcher sees
 * confirmation.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.view.View;

class DlgLogoutOkListener implements View.OnClickListener {

	final DlgLogout dlg;

	DlgLogoutOkListener(DlgLogout dlg) {
		this.dlg = dlg;
	}

	@Override
	public void onClick(View v) {
		dlg.setResult(Activity.RESULT_OK);
		dlg.finish();
	}

}
