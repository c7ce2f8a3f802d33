/*
 * Abstract base whose only state is a name that subclasses assign.
 */
package com.alvanex.core;

public abstract class LoggerBase {
	protected String name;

	protected LoggerBase() {
	}
}
