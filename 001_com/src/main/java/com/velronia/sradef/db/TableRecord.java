/*
 * Subclass of RecordList2 that only hands a database connection to its constructor.
 */
package com.velronia.sradef.db;

import java.sql.Connection;

public class TableRecord extends RecordList2 {


	public TableRecord(Connection connection) {
		super(connection);
	}

}
