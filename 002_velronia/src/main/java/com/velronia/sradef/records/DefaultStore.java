/*
 * Passes the connection through to RecordList3 and adds nothing else.
 */
package com.velronia.sradef.records;

import java.sql.Connection;

public class DefaultStore extends RecordList3 {


	public DefaultStore(Connection c) {
		super(c);
	}
}
