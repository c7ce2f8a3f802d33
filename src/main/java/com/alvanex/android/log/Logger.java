/*
 * Implements the core Logger interface for a named logger, keeping its provider and a level that
 * stays null until setLevel assigns one.
 */
package com.alvanex.android.log;

import com.alvanex.core.LoggerProvider;

public class Logger implements com.alvanex.core.api.Logger {

	private final String name;
	private final LoggerProvider provider;
	private Level level;

	public Logger(String name, LoggerProvider provider) {
		this.name = name;
		this.provider = provider;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}
}
