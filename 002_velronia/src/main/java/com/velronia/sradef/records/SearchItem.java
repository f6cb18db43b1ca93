package com.velronia.sradef.records;

import java.sql.Connection;
import java.util.Vector;

/**
 * A query run on the database connection it is made with; the page rows it
 * found are walked with getCurrent() and next().
 */
public class SearchItem {

	protected Connection conn;
	protected Vector<Account> rows;
	protected int index;

	public SearchItem(Connection conn) {
		this.conn = conn;
	}

	public Account getCurrent(){
		if (rows == null)
			return null;
		else
			return rows.elementAt(index);
	}

	public boolean next(){
		if (rows == null)
			return false;
		else if (index < rows.size() - 1){
			index++;
			return true;
		}else	
			return false;
	}
}
