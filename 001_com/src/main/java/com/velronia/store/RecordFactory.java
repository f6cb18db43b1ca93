/*
 * Creates empty StoreEntry objects; StoreDemo passes a DefaultRecordFactory to JournalStore.
 */
package com.velronia.store;

public interface RecordFactory {

	StoreEntry createRecord();

}
