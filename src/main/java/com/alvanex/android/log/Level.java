/*
 * Names the levels a logger can be set to; DEBUG is the only one.
 */
package com.alvanex.android.log;

public enum Level {
	DEBUG
}
