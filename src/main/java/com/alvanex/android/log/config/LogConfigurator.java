package com.alvanex.android.log.config;

import android.content.Context;

import com.alvanex.android.log.Level;
import com.alvanex.core.LoggerManager;

/**
 * Applies the default configuration to the root logger of LoggerManager.
 */
public class LogConfigurator {

	private static LogConfigurator instance;

	/** The default configuration needs nothing from the context. */
	public static synchronized LogConfigurator getInstance(Context context) {
		if (instance == null) {
			instance = new LogConfigurator();
		}
		return instance;
	}

	public void configure() {
		LoggerManager.INSTANCE.getLogger().setLevel(Level.DEBUG);
	}
}
