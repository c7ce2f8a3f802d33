/*
 * Runs the delayed stream request that UdpP2PManager schedules after discovering a new device,
 * calling requestStream(1) on the handler's thread.
 */
package com.talrarel.babymonitoring;

import android.os.Handler;
import android.os.Message;

class P2PHandler extends Handler {
	public static final int MSG_REQ_STREAM = 1001;
	
	final UdpP2PManager owner;
	P2PHandler(final UdpP2PManager ref) {
		super();
		this.owner = ref;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case MSG_REQ_STREAM:
			this.owner.requestStream(1);
			break;
		}
	}

}
