/*
 * Click handler that stops the dialog's timer first, then records RESULT_CANCELED and finishes the
 * DlgSessTimeout activity.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.view.View;

class DlgSessTimeoutCancelListener implements View.OnClickListener
{
	final DlgSessTimeout dlg;

	DlgSessTimeoutCancelListener(DlgSessTimeout dlg) {
		this.dlg = dlg;
	}

	@Override
	public void onClick(View v) {
		dlg.stopTimer();
		dlg.setResult(Activity.RESULT_CANCELED);
		dlg.finish();
	}
	
}
