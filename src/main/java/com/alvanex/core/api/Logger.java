package com.alvanex.core.api;

/**
 * What the app holds of a logger; com.alvanex.android.log.Logger is the implementation.
 */
public interface Logger {
}
