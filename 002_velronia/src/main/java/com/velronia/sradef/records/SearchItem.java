package com.velronia.sradef.records;

import java.sql.Connection;

/**
 * A query run on the database connection it is made with.
 */
public class SearchItem {

	protected Connection conn;

	public SearchItem(Connection conn) {
		this.conn = conn;
	}
}
