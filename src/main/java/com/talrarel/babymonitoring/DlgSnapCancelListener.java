package com.talrarel.babymonitoring;

import android.view.View;

class DlgSnapCancelListener implements View.OnClickListener
{
	final DlgSnap dlg;

	DlgSnapCancelListener(DlgSnap dlg) {
		this.dlg = dlg;
	}

	@Override
	public void onClick(View v) {
		// Result 0 equals Activity.RESULT_CANCELED, so the caller sees a cancel.
		dlg.setResult(0);
		dlg.finish();
	}
}
