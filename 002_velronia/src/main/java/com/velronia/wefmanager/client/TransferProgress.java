/*
 * Extends ProgressTracker so that each position update also reaches an optional RangeMatcher. It
 * holds a Cancellable and TransferStats given at construction.
 */
package com.velronia.wefmanager.client;

import com.velronia.net.lookup.RangeMatcher;
import com.velronia.transfer.ProgressTracker;
import com.velronia.wefmanager.upload.Cancellable;

public class TransferProgress extends ProgressTracker {
	
	protected RangeMatcher listener=null;
	protected Cancellable cancellation=null;
	protected TransferStats stats=null;;
	
	public TransferProgress(boolean verbose, RangeMatcher rm, 
	        Cancellable cncl, TransferStats st){
		super(verbose);
		this.verbose=false;
		listener = rm;
		cancellation = cncl;
		stats = st;
	}

	public void setLimit(long limit){
		super.setLimit(limit);
	}
	
	public boolean isRunning() { 
		if( cancellation==null) return false;
		else return cancellation.isCancelled();
	}
	
	public void setPosition(long n){
		super.setPosition(n); 
		// This runs after the superclass update; with no listener, only the superclass sees the
		// new position.
		if( listener!= null )
			listener.matches(total, progress, (int)n ); 
	}
}
