package com.talrarel.babymonitoring;

import android.app.Activity;
import android.view.View;

class DlgSnapCancelListener implements View.OnClickListener
{
	final DlgSnap dlg;

	DlgSnapCancelListener(DlgSnap dlg) {
		this.dlg = dlg;
	}

	@Override
	public void onClick(View v) {
		dlg.setResult(Activity.RESULT_CANCELED);
		dlg.finish();
	}
}
