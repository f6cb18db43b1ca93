package com.velronia.wefmanager.client;

import com.velronia.net.lookup.RangeMatcher;
import com.velronia.wefmanager.upload.Cancelable;

/**
 * This object is sub-classed from the transfer ProgressTracker which is the base class
 * for classes that need to report progress
 *
 */
public class TransferItem extends com.velronia.transfer2.ProgressTracker {
	protected RangeMatcher listener;
	protected Cancelable cancelable;
	protected ProgressTracker tracker;
	
	@Override
	public void reportSkipped(long bytes) {
		super.reportSkipped(bytes);
	}
	@Override
	public boolean isCancelled() {
		return cancelable.isCancelled();
	}
	
	public TransferItem(boolean isTransmission, RangeMatcher listener, Cancelable cancelable, ProgressTracker  tracker) {
		super(isTransmission);
		this.listener = listener;
		this.cancelable = cancelable;
		this.tracker=tracker;
	}
	/**
	 * Records the written bytes and passes the progress on to the listener.
	 */
	@Override
	public void reportWritten(long bytes) {
		super.reportWritten(bytes);
		listener.matches(totalSize, processed, (int)bytes);
	}
}
