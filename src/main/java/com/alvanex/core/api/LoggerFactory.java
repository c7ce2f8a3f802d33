package com.alvanex.core.api;

import com.alvanex.core.LoggerManager;

public class LoggerFactory {

	/**
	 * The root logger that LoggerManager's hierarchy holds.
	 */
	public static Logger getLogger() {
		return LoggerManager.INSTANCE.getLogger();
	}
}
