/*
 * Click handler that records RESULT_CANCELED, then finishes the DlgLoginErr activity so its
 * launcher sees a cancel.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.view.View;

class DlgLoginErrCancelListener implements View.OnClickListener {

	final DlgLoginErr dlg;

	DlgLoginErrCancelListener(DlgLoginErr dlg) {
		this.dlg = dlg;
	}

	@Override
	public void onClick(View v) {
		dlg.setResult(Activity.RESULT_CANCELED);
		dlg.finish();
	}
	
}
