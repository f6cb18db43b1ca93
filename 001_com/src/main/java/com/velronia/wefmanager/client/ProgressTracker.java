/*
 * Holds the counters of one transfer. progress accumulates over the whole run, while transferred
 * and startOffset go back to zero on every setStatus call. Elapsed time, the remaining estimate
 * and the rate are all measured from construction, not from the last reset.
 */
package com.velronia.wefmanager.client;

import com.velronia.util.FileUtils;

import unnamed.StringDecoder;

public class ProgressTracker {
	private long startTime;
	private long progress;
	private long total;
	private long startOffset;
	private long transferred;
	private int status;
	private long lastResetTime = System.currentTimeMillis();
	private int concurrency;
	private String message;
	private long extraValue;

	
	public int getStatus() {
		return status;
	}

	public long getExtraValue() {
		return extraValue;
	}

	
	public long getTransferred() {
		return transferred;
	}

	public void setTotal( long total ){
		this.total = total;
	}
	
	/**
	 * Extrapolates: estimated total = total × elapsed / (progress − startOffset). With total 1000,
	 * progress 250, offset 0 and 10000 ms elapsed, that gives 40000 ms, so 30000 remain. Returns 0
	 * while progress is 0.
	 */
	public long getEstimatedRemaining(  ){

		if( progress == 0)
			return 0;
		
		long elapsed = getElapsed();
		long estimatedTotal = (long)(total * elapsed * 1.0 / (progress-startOffset) );
		return estimatedTotal - elapsed;
	}

	public ProgressTracker() {
		super();
		this.startTime = System.currentTimeMillis();
		this.transferred = 0;
		progress = 0;
	}
	public int getConcurrency() {
		return concurrency;
	}

	public void setStartOffset( long startOffset ){
		this.startOffset = startOffset;
	}
	
	public long getElapsed(){
		return System.currentTimeMillis() - startTime;
	}	
	/**
	 * Example: progress 250 of total 1000 gives 25; a total of zero or less gives 0.
	 */
	public int getPercent(){
		return total > 0 ?  (int)( 100.0 * progress / total ) : 0;
	}
	
	/**
	 * Whenever status changes, the transferred should be reset to zero.
	 * In addition, capture timestamp when the last reset happened. 
	 */
	public void setStatus( int status, String message, long extraValue ){
		this.status = status;
		this.message = message;
		this.extraValue = extraValue;
		
		lastResetTime = System.currentTimeMillis();
		this.transferred = 0;
		this.startOffset = 0;
	}
	
	public String getMessage() {
		return message;
	}

	/**
	 * Bytes per second: 500000 progressed beyond startOffset in 2000 ms gives 250000 per second
	 * before formatting.
	 */
	public String getFormattedRate(){
		long elapsed = this.getElapsed();
		
		double rate = 1000.0 * (progress -startOffset ) / elapsed; // *1000 -> to get to per seconds rate
		return FileUtils.formatSize((long)rate) + StringDecoder.decode(""); 
	}
	public long getTimeSinceReset() {
		return System.currentTimeMillis() - lastResetTime;
	}
	
	
	public void setConcurrency(int concurrency) {
		this.concurrency = concurrency;
	}
	public long getProgress() {
		return progress;
	}
	public long getTotal() {
		return total;
	}
	/**
	 * Both counters rise by the same amount, so after a reset transferred counts only what was
	 * added since.
	 */
	public void addProgress(long increment) {
		this.transferred = transferred + increment;
		this.progress = progress + increment;
	}
}
