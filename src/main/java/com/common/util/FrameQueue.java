/*
 * A FIFO of byte-array frames beside a separate FIFO of Long timestamps, with counters for frames
 * and total bytes, all guarded by synchronized methods. push and addTimestamp append only while
 * enabled. pop and popTimestamp remove from the front independently and return null when their
 * list is empty. push does not check capacity; capacity is used only by isFull and the two
 * watermarks.
 */
package com.common.util;

import java.util.LinkedList;

public class FrameQueue {
	int capacity = 3;
	int totalBytes = 0;
	int count = 0;
	int droppedCount = 0;
	LinkedList frames = new LinkedList();
	LinkedList timestamps = new LinkedList();
	
	boolean enabled = true;

	public FrameQueue(int capacity) {
		super();
		this.capacity = capacity;		
	}
	
	public int getCount() {
		return this.count;
	}

	public synchronized int push(byte[] frame) {
		
		int result = 0;
		if (enabled  ) {
			
			totalBytes += frame.length;
			count++;

			frames.addLast(frame);

			result = count;			 
		}

		
		return result;
	}
	
	public synchronized  void addTimestamp( Long timestamp ){
		
		if( this.enabled ){						
			timestamps.add( timestamp );			
		}
		
	}

	public int getLowWatermark() {
		// The cast truncates: capacity 15 gives a low mark of 3 and a high mark of 12, and
		// capacity 10 gives 2 and 8.
		return (int) (this.capacity * 0.2);
	}

	public int getHighWatermark() {
		return (int) (this.capacity * 0.8);
	}

	public synchronized boolean isEmpty() {	   
	    return this.frames.isEmpty();
	}
	
	public synchronized boolean isFull() {	    
		return this.count >= this.capacity;
	}	
	
	public synchronized byte[] pop(){	
	    
		byte[] retValue = null;
		
		if( frames.isEmpty()  ){
			retValue = null;  
		}else{
			retValue = (byte[]) frames.removeFirst();
			totalBytes -= retValue.length;
			count--;
		}
		
		return retValue;
	}
	
	public synchronized byte[] peek(){
		
		byte[] retValue = null;
		if( !frames.isEmpty() ){
			retValue = (byte[])frames.getFirst();
		}		
		return retValue;
	}
	
	public synchronized Long popTimestamp(){
		
		 Long retValue = null;
		
		if( !timestamps.isEmpty() ){
			retValue = (Long)timestamps.removeFirst();
		}
		
		return retValue;
	}
	
	public synchronized Long peekTimestamp(){
		
		Long retValue = null;
		if( !timestamps.isEmpty() ){
			retValue = (Long)timestamps.getFirst();
		}	
		return retValue;		
	}
	
	/**
	 * Empties both lists and zeroes the counters; droppedCount is left as it is.
	 */
	public synchronized void clear(){	  
	    if( !frames.isEmpty() ){
	    	frames.clear();
	    }	  
	    timestamps.clear();
	    totalBytes = 0;
	    count = 0;
	}
	
	
	
}
