/*
 * Marker interface with no methods, implemented by LoggerManager beside LoggerProvider.
 */
package com.alvanex.core;

public interface LoggerMarker {
}
