/*
 * Records the values a transfer reports through ProgressListener, mostly by overwriting one field
 * per callback, and prints a summary line when verbose. reportSent stores its value as the finish
 * time and prints toString, so the total size must be reported first. isCancelled always returns
 * false, so this listener never asks for a stop.
 */
package com.velronia.transfer2;

import unnamed.StringDecoder;

public class ProgressTracker implements ProgressListener {
	protected boolean verbose = true;
	protected long totalSize;
	protected int errorCount;
	protected long lastMark;
	protected long startTime = System.currentTimeMillis();
	protected boolean active;
	protected long processed = 0L;
	protected long finishTime;
	protected long lastUpdate;
	protected int stepCount;

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public long getLastUpdate() {
		return this.lastUpdate;
	}

	@Override
	public void onCancel() {
		// Each cancel notice adds one to stepCount, which setStepCount can overwrite.
		++this.stepCount;
		if (this.verbose) {
			System.out.print(StringDecoder.decode(""));
		}

	}

	public boolean isActive() {
		return this.active;
	}

	public long getFinishTime() {
		return this.finishTime;
	}

	public ProgressTracker(boolean active) {
		this.active = active;
	}

	@Override
	public void reportProgress(long markerProgress) {
		this.lastMark = markerProgress;
	}

	@Override
	public void onRetry(int errorCount) {
		this.errorCount = errorCount;
	}

	@Override
	public void reportWritten(long processed) {
		// Adds to the running count, whereas reportSkipped replaces it with the given value.
		this.processed += processed;
	}

	@Override
	public void reportSkipped(long processed) {
		this.processed = processed;
	}

	@Override
	public void onComplete() {
	}

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	public int getStepCount() {
		return this.stepCount;
	}

	@Override
	public void reportReceived(long totalSize) {
		this.totalSize = totalSize;
	}

	@Override
	public void reportTotal(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	@Override
	public void reportSent(long finishTime) {
		this.finishTime = finishTime;
		if (this.verbose) {
			System.out.println(this.toString());
		}

	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getStartTime() {
		return this.startTime;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	public void setErrorCount(short errorCount) {
		this.errorCount = errorCount;
	}

	public long getLastMark() {
		return this.lastMark;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public boolean isVerbose() {
		return this.verbose;
	}

	public long getProcessed() {
		return this.processed;
	}

	public long getTotalSize() {
		return this.totalSize;
	}

	public void recordUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public int getErrorCount() {
		return this.errorCount;
	}

	@Override
	public String toString() {
		// Integer percent: 250 processed of 1000 gives 25. totalSize must be non-zero, set via
		// reportReceived, before this runs.
		long percent = this.processed * 100L / this.totalSize;
		return StringDecoder.decode("") + this.finishTime + StringDecoder.decode("") + this.lastMark + StringDecoder.decode("") + this.stepCount + StringDecoder.decode("") + percent + StringDecoder.decode("");
	}
}
