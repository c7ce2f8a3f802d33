/*
 * A Handler bound to ActMain that adds no message handling of its own.
 */
package com.talrarel.babymonitoring;

import android.os.Handler;

class MainHandler extends Handler {
	final ActMain main;
	
	MainHandler(final ActMain main) {
		super();
		this.main = main;
	}
}
