package com.talrarel.babymonitoring;

import android.os.Handler;

/**
 * Has no handleMessage override, so any message sent to it is ignored.
 */
class DlgSessTimeoutHandler extends Handler
{
	final DlgSessTimeout dlg;
	
	
	DlgSessTimeoutHandler(DlgSessTimeout dlg)
	{
		this.dlg = dlg;
	}	//DlgSessTimeoutHandler(DlgSessTimeout dlg)
}	//class DlgSessTimeoutHandler extends Handler
