package com.velronia.wefmanager.listing;

import com.velronia.wefmanager.db.RecordInsert;

/**
 * One row of the activity log search, as the log page lists it.
 */
public class ScanReportItem {

	private final RecordInsert row;

	public ScanReportItem(RecordInsert row) {
		this.row = row;
	}
}
