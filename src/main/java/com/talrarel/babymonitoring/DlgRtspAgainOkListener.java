/*
 * Click handler that records RESULT_OK, then finishes the Dlg_rtsp_again activity, so its launcher
 * receives the confirmation.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.view.View;

class DlgRtspAgainOkListener implements View.OnClickListener {

	final Dlg_rtsp_again dlg;

	DlgRtspAgainOkListener(Dlg_rtsp_again dlg) {
		this.dlg = dlg;
	}

	@Override
	public void onClick(View v) {
		dlg.setResult(Activity.RESULT_OK);
		dlg.finish();
	}
}
