/*
 * Click handler that records RESULT_CANCELED, then finishes the Dlg_rtsp_again activity, so the
 * result reaches its launcher.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.view.View;

class DlgRtspAgainCancelListener implements View.OnClickListener
{

	final Dlg_rtsp_again dlg;

	DlgRtspAgainCancelListener(Dlg_rtsp_again dlg) {
		this.dlg = dlg;
	}

	@Override
	public void onClick(View v) {
		dlg.setResult(Activity.RESULT_CANCELED);
		dlg.finish();
	}
}
