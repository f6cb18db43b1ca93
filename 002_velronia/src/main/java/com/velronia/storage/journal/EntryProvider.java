package com.velronia.storage.journal;

/**
 * Provides the next record to be processed.
 */
public interface EntryProvider {

	public JournalRecord provide();
}
