package com.velronia.w.callbacks;

/**
 * Called back when a range of records has been processed.
 */
public interface RangeListener {

	/**
	 * A range has been processed starting with firstRecord and ending with lastRecord.
	 */
	public void onRange(long firstRecord, long lastRecord);
}
