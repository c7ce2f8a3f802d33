package com.talrarel.babymonitoring;

import android.view.View;

class DlgRtspAgainCancelListener implements View.OnClickListener
{

	final Dlg_rtsp_again dlg;

	DlgRtspAgainCancelListener(Dlg_rtsp_again dlg) {
		this.dlg = dlg;
	}

	@Override
	public void onClick(View v) {
		// Result 0 equals Activity.RESULT_CANCELED, so the caller sees a cancel.
		dlg.setResult(0);
		dlg.finish();
	}
}
