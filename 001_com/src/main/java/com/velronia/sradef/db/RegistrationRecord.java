package com.velronia.sradef.db;

import com.velronia.sradef.records.FormattedEditorList;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import unnamed.SG;

/**
 * A record with an id, name, type, status, flags and a timestamp, together
 * with a cursor over the records loaded for it.
 */

public class RegistrationRecord extends PersistentRecord {

	private FormattedEditorList recordCursor;
	
	/**
	 * Constructs an empty object 
	 */
	public RegistrationRecord() {
		
	}

	
	public RegistrationRecord(Connection connection) {
		super(connection);
	}


	/**
	 * Detaches the object from its database connection.
	 */
	public void close(){
		connection = null;
		detached = true;
	}


	/**
	 * Construct a string that represents the flags 
	 * for this object.
	 * @return a text for the flags bits stored in this object.
	 */
	public String getFlagsText() {
		StringBuffer txt = new StringBuffer();
		int fl = count == null ? 0 : count.intValue();
		if ((fl & 4) > 0) {
			txt.append(SG.decode(""));
		}
		if ((fl & 2) > 0) {
			if (txt.length() > 0) {
				txt.append(SG.decode(""));
			}
			txt.append(SG.decode(""));
		}
		if ((fl & 0x10) > 0) {
			if (txt.length() > 0) {
				txt.append(SG.decode(""));
			}
			txt.append(SG.decode(""));
		}
		return txt.toString();
	}


	@Override
	public boolean insert() {

		try {
			boolean retVal = super.insert();
			return retVal;
		} catch (SQLException e) {
	    	Logger2.log(40000, this, new StringBuilder(SG.decode("")).append(e.getMessage()).toString(), e);
			return false;
		}

	}

	
	protected void loadRecords() {

		FormattedEditorList rc = new FormattedEditorList(connection);
		try {
			if (limit == null) {
				rc.query(SG.decode(""));
			} else {
				rc.query(new StringBuilder(SG.decode("")).append(limit.intValue()).toString());
			}
			recordCursor = rc;
			if (recordCursor.size() <= 0) {
				return;
			}
			do {
				recordCursor.current().detach();
			} while (recordCursor.next());
		} catch (SQLException e) {
	    	Logger2.log(40000, this, e.getMessage(), e);
		}

	}


	/**
	 * Populates the fields from a delimited row. An empty field sets the
	 * matching value to null.
	 *
	 * @param row the delimited values
	 * @param delim the delimiter between the values
	 * @return an error text when the row has fewer than six values, otherwise null
	 */
	public String parseRow(String row, String delim){

		Tokenizer st = new Tokenizer(row, delim, true);
		if (st.countTokens() < 6) {
			return new StringBuilder(SG.decode("")).append(row).toString(); 
		}

		String blank = SG.decode("");
		this.limit = st.token(0).equals(blank) ? null : new Integer(st.token(0));
		this.code = st.token(1).equals(blank) ? null : st.token(1);
		this.note = st.token(2).equals(blank) ? null : st.token(2);
		this.title = st.token(3).equals(blank) ? null : st.token(3);
		this.count = st.token(4).equals(blank) ? null : new Integer(st.token(4));
		this.createdAt = st.token(5).equals(blank) ? null : new Timestamp(FileUtils2.parseMillis(st.token(5)));
		return null;
	}


	/**
	 * Retrieve the record from the database by its name, type and status.
	 * 
	 * @param name the name to look for
	 * @param type the type to look for
	 * @param status the status to look for
	 * @return true if the record is found in the database
	 */
	public boolean saveByThreeKeys(String name, String type, String status) {
		if (detached) {
			return false;
		}
				
		if (name == null || status == null || type == null) {
			return false;
		}
		
		PreparedStatement st = null;
		ResultSet rsst = null;
		boolean returnValue = false;
		if (connection == null) {
			return false;
		}

		String sql = SG.decode("");
		try {
			st = connection.prepareStatement(sql);
			st.setString(1, status);
			st.setString(2, name);
			st.setString(3, type);
			rsst = st.executeQuery();
			if (rsst.next()) {
				populate(rsst);
				returnValue = true;
			}
			rsst.close();
			st.close();
			rsst = null;
			st = null;
			loadRecords();

		} catch (SQLException e) {
			this.persisted = (false);
			this.changed = (false);
    	    Logger2.log(40000, this, e.getMessage(), e);
		} finally {
			/* Dispose the open resources */
			try {
				if (rsst != null) {
					rsst.close();
				}
				if (st != null) {
					st.close();
				}
			} catch (SQLException e) {
	    	    Logger2.log(40000, this, e.getMessage(), e);
			}

		}
		
		this.persisted = (true);
		this.changed = (false);
		return returnValue;
	}

	
	/**
	 * Retrieve the record from the database by its name and status.
	 * 
	 * @param name the name to look for
	 * @param status the status to look for
	 * @return true if the record is found in the database
	 */
	public boolean saveByTwoKeys(String name, String status) {
		if (detached) {
			return false;
		}
				
		if (name == null || status == null) {
			return false;
		}
		
		PreparedStatement st = null;
		ResultSet rsst = null;
		boolean returnValue = false;
		if (connection == null) {
			return false;
		}

		String sql = SG.decode("");
		try {
			st = connection.prepareStatement(sql);
			st.setString(1, status);
			st.setString(2, name);
			rsst = st.executeQuery();
			if (rsst.next()) {
				populate(rsst);
				returnValue = true;
			}
			rsst.close();
			st.close();
			rsst = null;
			st = null;
			loadRecords();

		} catch (SQLException e) {
			this.persisted = (false);
			this.changed = (false);
    	    Logger2.log(40000, this, e.getMessage(), e);
		} finally {
			/* Dispose the open resources */
			try {
				if (rsst != null) {
					rsst.close();
				}
				if (st != null) {
					st.close();
				}
			} catch (SQLException e) {
	    	    Logger2.log(40000, this, e.getMessage(), e);
			}

		}
		
		this.persisted = (true);
		this.changed = (false);
		return returnValue;
	}


	public FormattedEditorList getRecordCursor() {
		return recordCursor;
	}


	public String toDelimited(String delim) {
		StringBuffer record = new StringBuffer();
		String blank = SG.decode("");
		record
			.append(limit == null ? blank : limit.toString())
			.append(delim)
			.append(code == null ? blank : code)
			.append(delim)
			.append(note == null ? blank : note)
			.append(delim)
			.append(title == null ? blank : title)
			.append(delim)
			.append(count == null ? blank : count.toString())
			.append(delim)
			.append(createdAt == null ? blank : createdAt.toString())
			.append(delim);
		
		return record.toString();
	}
	
}
