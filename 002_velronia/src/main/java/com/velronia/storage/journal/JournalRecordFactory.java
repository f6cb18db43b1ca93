package com.velronia.storage.journal;

/**
 * This default factory creates {@link FixedRecord} class object.
 * 
 */
public class JournalRecordFactory implements EntryProvider {

	/* (non-Javadoc)
	 * @see com.velronia.storage.journal.EntryProvider#provide()
	 */
	@Override
	public JournalRecord provide() {
		
		return new FixedRecord();
	}

}
