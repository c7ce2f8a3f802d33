package com.talrarel.babymonitoring;

import android.app.Activity;
import android.view.View;

class DlgSnapOkListener implements View.OnClickListener
{
	final DlgSnap dlg;

	DlgSnapOkListener(DlgSnap dlg) {
		this.dlg = dlg;
	}

	@Override
	public void onClick(View v) {
		// The result is set before finish() so it reaches the caller.
		dlg.setResult(Activity.RESULT_OK);
		dlg.finish();
	}
}
