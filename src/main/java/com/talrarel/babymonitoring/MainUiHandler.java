/*
 * Carries out ActMain's UI changes on the handler's thread, since the decode threads post messages
 * here instead of touching views. It opens the stream-retry and disconnect dialogs, toggles the
 * snapshot button against the frame layout, and returns to login with a session-timeout marker.
 */
package com.talrarel.babymonitoring;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

class MainUiHandler extends Handler {
	public final static int UPDATE_FAIL_STARTAV = 2;
	public final static int MSG_UPDATE_UI_OUTTIME = 3;
	public final static int MSG_UPDATE_UI_INTIME = 4;
	public final static int RETURN_ACT_LOGIN = 5;
	public final static int POPUP_SESS_DISCONN = 6;
	
	final ActMain main;

	MainUiHandler(final ActMain main) {
		super();
		this.main = main;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		// Request codes 2 and 4 let ActMain tell the retry and disconnect dialog results apart.
		case UPDATE_FAIL_STARTAV:
			System.out.println("====UPDATE_FAIL_STARTAV");
			Intent intent0 = new Intent();
			intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent0.setClass(main, Dlg_rtsp_again.class);
			main.startActivityForResult(intent0, 2);
			break;
		// OUTTIME re-enables the snapshot button and hides the frame layout; INTIME does the
		// reverse.
		case MSG_UPDATE_UI_OUTTIME:
			this.main.snapButton.setEnabled(true);
			this.main.snapButton.setBackgroundResource(R.drawable.main_snap);
			this.main.frameLayout.setVisibility(RelativeLayout.GONE);
			break;
		case MSG_UPDATE_UI_INTIME:
			this.main.snapButton.setEnabled(false);
			this.main.snapButton
					.setBackgroundResource(R.drawable.main_snap_disable);
			this.main.frameLayout.setVisibility(RelativeLayout.VISIBLE);
			break;
		case RETURN_ACT_LOGIN:
			System.out.println("RETURN_ACT_LOGIN");

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// SessTimeout set to 1 marks this launch of ActLogin as a return from ActMain; finish
			// then removes ActMain from the back stack.
			intent.putExtra("SessTimeout", 1);
			intent.setClass(this.main, ActLogin.class);
			this.main.startActivity(intent);
			this.main.finish();

			break;
		case POPUP_SESS_DISCONN:
			System.out.println("POPUP_SESS_DISCONN");
			Intent intent2 = new Intent();
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.setClass(main, DlgSessDisconn.class);
			main.startActivityForResult(intent2, 4);
			break;
		}
		super.handleMessage(msg);
	}
}
