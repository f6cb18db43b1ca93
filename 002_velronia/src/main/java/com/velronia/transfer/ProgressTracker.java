/*
 * Tracks progress for a transfer through the TransferCallback calls and can print a summary line.
 * The callback setters store into fields whose names differ from the setter names: setOffset sets
 * total, setTimestamp sets limit, setLimit overwrites progress, setPosition adds to progress,
 * setPriority sets interval, and setDeadline sets lastUpdate. toString turns progress and total
 * into a percentage.
 */
package com.velronia.transfer;

import unnamed.StringDecoder;

public class ProgressTracker implements TransferCallback {
	protected long limit;
	/**
	 * Divisor of the percentage in toString; set it to a non-zero value before toString runs,
	 * because long division by zero throws ArithmeticException.
	 */
	protected long total;
	protected int interval;
	protected int count;
	protected long mark;
	protected long progress;
	protected long startTime;
	protected boolean enabled;
	protected boolean verbose = true;
	protected long lastUpdate;
	
	public ProgressTracker(boolean enabled) {
		// Start time is taken at construction, not when the transfer begins.
		startTime = System.currentTimeMillis();
		progress = 0;
		this.enabled = enabled;
	}
	
	public void setEnabled(boolean flag) {
		this.enabled = flag;
	}
	
	public void setVerbose(boolean flag) {
		this.verbose = flag;
	}	

	@Override
	public void setOffset(long limit) {
		// Stores into total, the divisor for the percentage.
		this.total = limit;
	}
	
	@Override
	public void setTimestamp(long lastUpdate) {
		// Stores into limit, the second value in the summary line.
		this.limit = lastUpdate;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public boolean isVerbose() {
		return this.verbose;
	}
	
	public int getCount() {
		return count;
	}

	public void setInterval(short interval) {
		this.interval = interval;
	}

	public int getInterval() {
		return interval;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public void setPosition(long increment) {
		// Adds to progress: calls with 100 and then 150 leave progress at 250.
		this.progress += increment;
	}

	@Override
	public void setDeadline(long marker) {
		this.lastUpdate = marker;
	}

	@Override
	public boolean isRunning() {
		// Always reports not running.
		return false;
	}

	@Override
	public void setSize(long size) {
		this.mark = size;	
		// Verbose is on by default, so setSize prints the summary and, with a zero total, throws
		// inside toString.
		if( verbose ) {
			System.out.println(this.toString());
		}
	}
	
	@Override
	public void reset() {
		// Each call raises count by one; the count appears in the summary line.
		count++;
		if( verbose ) {
			System.out.print(StringDecoder.decode(""));
		}
	}

	@Override
	public void setPriority(int priority) {
		this.interval = priority;
		
	}

	@Override
	public void close() {
		
	}
	
	@Override
	public String toString() {
		// Example: progress 250 and total 1000 give 25; integer division truncates, so 999 of 1000
		// gives 99.
		long percentage = progress * 100 / total;
		return StringDecoder.decode("").concat(String.valueOf(mark)).concat(StringDecoder.decode("")).concat(String.valueOf(limit))
				.concat(StringDecoder.decode("")).concat(String.valueOf(count))
				.concat(StringDecoder.decode("")).concat(String.valueOf(percentage)).concat(StringDecoder.decode(""));
	}

	public long getLimit() {
		return limit;
	}

	@Override
	public void setLimit(long limit) {
		// Replaces the accumulated progress instead of adding to it.
		this.progress = limit;
	}

	public long getTotal() {
		return total;
	}
	
	public long getMark() {
		return mark;
	}

	public long getProgress() {
		return progress;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
