/*
 * Holds a name and the root Logger given at construction; getLogger returns that same root
 * instance.
 */
package com.alvanex.core;

import com.alvanex.android.log.Logger;

import java.util.Hashtable;

public class Hierarchy extends LoggerBase{

	private Hierarchy parent  =  null;
	private Hashtable children;
	private Logger root;

	
	public Hierarchy(String name, Logger root){
		children = new Hashtable(17);
		this.name = name;
		this.root = root;
	}
	public Logger getLogger() {
		return root;
	}
	
	
}
