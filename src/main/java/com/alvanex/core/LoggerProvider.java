/*
 * Contract for handing out a Logger; LoggerManager implements it.
 */
package com.alvanex.core;

import com.alvanex.android.log.Logger;

public interface LoggerProvider {

	public Logger getLogger();
	
}
