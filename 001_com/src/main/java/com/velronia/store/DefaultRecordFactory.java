/*
 * Supplies a blank StoreRecord, with id and value -1 and empty strings, on each call.
 */
package com.velronia.store;

public class DefaultRecordFactory implements RecordFactory {

	@Override
	public StoreEntry createRecord()  {
		return new StoreRecord();
	}
}
