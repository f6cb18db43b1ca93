/*
 * Extends TimingRecord with a sequence index for display, which is -1 until setSequenceIndex
 * assigns it. The second constructor builds an entry from an existing TimingRecord.
 */
package com.velronia.logging.gui;

import com.velronia.core.log.TimingRecord;

public class LogEntry extends TimingRecord {
	/**
	 * The copying constructor does not carry an index over, so copied entries also start at -1.
	 */
	protected int sequenceIndex = -1;
	
	public LogEntry(int sequenceIndex, long timeout) {
		super(sequenceIndex, timeout);
	}

	// Copies every field of the given record.
	public LogEntry(TimingRecord timingRecord) {
		super(timingRecord.getLevel(),timingRecord.getTimeout());

		this.source = timingRecord.getSource();
        this.message = timingRecord.getMessage();        
        this.startTime = timingRecord.getStartTime();
        this.category = timingRecord.getCategory();
        this.key = timingRecord.getKey();
        this.endTime = timingRecord.getEndTime();
        this.name = timingRecord.getName();
	}

	public void setSequenceIndex(int sequenceIndex) {
		this.sequenceIndex = sequenceIndex;
	}

	public int getSequenceIndex() {
		return this.sequenceIndex ;
	}

}
