/*
 * RecordList2 subclass that only passes the connection through to it.
 */
package com.velronia.sradef.records;

import java.sql.Connection;

public class RecordListView extends RecordList2 {
	
		  public RecordListView(Connection connection) {
		    super(connection);
		  }
}
