package com.talrarel.babymonitoring;

import android.view.View;

class DlgLoginErrCancelListener implements View.OnClickListener {

	final DlgLoginErr dlg;

	DlgLoginErrCancelListener(DlgLoginErr dlg) {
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
