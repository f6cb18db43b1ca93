/*
 * Subclass of EntryList that only hands a database connection to its constructor.
 */
package com.velronia.sradef.db;

import java.sql.Connection;

public class ExportRecord extends EntryList {

	public ExportRecord(Connection connection) {
		super(connection);
	}

}
