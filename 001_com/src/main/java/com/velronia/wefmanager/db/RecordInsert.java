package com.velronia.wefmanager.db;

import java.sql.Connection;

/**
 * Record DAO used to insert imported rows.
 */
public class RecordInsert extends RecordDao {

	/* ------------------------- constructors ----------------------- */

	public RecordInsert(Connection con) {
		super(con);
	}

    public RecordInsert() {
		super();
	}

}
