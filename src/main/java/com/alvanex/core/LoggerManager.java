/*
 * A single enum instance creates one root Logger set to DEBUG when the enum initializes, wraps it
 * in a Hierarchy, and getLogger returns that root through the hierarchy.
 */
package com.alvanex.core;

import com.alvanex.android.log.Logger;

import java.util.Hashtable;

public enum LoggerManager implements LoggerMarker,LoggerProvider {

	INSTANCE;
	
	private Hashtable loggers;
	private Hierarchy hierarchy;
	
	private LoggerManager(){	
		loggers = new Hashtable(43);
		Logger root = new Logger("", this);
		root.setLevel(com.alvanex.android.log.Level.DEBUG);
		hierarchy = new Hierarchy("",root);
	}
	
	@Override
	public Logger getLogger() {
		return hierarchy.getLogger();
	}
	
	
}
