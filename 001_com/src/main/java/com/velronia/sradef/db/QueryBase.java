package com.velronia.sradef.db;

import java.sql.Connection;

/**
 * A query run on the database connection it is made with.
 */
public class QueryBase {

	protected Connection connection;

	public QueryBase(Connection connection) {
		this.connection = connection;
	}
}
