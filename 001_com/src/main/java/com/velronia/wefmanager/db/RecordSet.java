package com.velronia.wefmanager.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import unnamed.StringDecoder;

/**
 * Every time a user queries, the result of the query is loaded into this object
 * 
 * 
 */
public class RecordSet {

	protected final boolean enabled = true;
	protected Connection con;
	protected Vector<RecordInsert> vRecordInsert; // This vector stores rows.
	protected int iRec;

	public boolean first() {
		if (vRecordInsert == null) {
			return false;
		} else {
			iRec = 0;
			return true;
		}
	}

	public boolean next() {
		if (vRecordInsert == null) {
			return false;
		} else {
			if (iRec < vRecordInsert.size() - 1) {
				iRec++;
				return true;
			} else
				return false;
		}
	}

	public boolean previous() {

		if (vRecordInsert == null) {
			return false;
		} else {
			if (iRec > 0) {
				iRec--;
				return true;
			} else
				return false;
		}

	}

	public boolean last() {

		if (vRecordInsert == null) {
			return false;
		} else {
			iRec = vRecordInsert.size() - 1;
			return true;
		}

	}

	/**
	 * Returns number of records currently available to work with
	 * 
	 */
	public int size() {
		if (vRecordInsert == null)
			return -1;
		else
			return vRecordInsert.size();
	}

	/**
	 * Loads all records from database. It is up to the caller to open and close
	 * the database connection
	 * 
	 */
	public int loadAll() throws SQLException {

		return query("");
	}

	/**
	 * 
	 * This method executes a query, and stores result in memory.
	 */
	public int query(String sQ) throws java.sql.SQLException {

		Statement stmt = null;
		ResultSet rs = null;

		String sQuery = StringDecoder.decode("");
		if (sQ.trim().length() > 0) {
			sQuery = sQuery + StringDecoder.decode("")
					+ sQ;
		}

		try {

			stmt = con.createStatement();
			rs = stmt.executeQuery(sQuery);

			vRecordInsert = new Vector<RecordInsert>(100, 100);
			RecordInsert vRow = null;
			while (rs.next()) {

				vRow = new RecordInsert(con);

				vRow.loadFromResultSet(rs);

				vRecordInsert.addElement(vRow); // add the row to the table
			}
		} catch (SQLException e) {
			throw e;
		} finally

		{
			try {
				if (stmt != null)
					stmt.close();
				if (rs != null)
					rs.close();
			} catch (SQLException se) {
			}
		}

		// Reset cursor to beginning
		iRec = 0;
		return vRecordInsert.size();
	}

	public RecordInsert current() {

		if (vRecordInsert == null)
			return null;
		else {
			return vRecordInsert.elementAt(iRec);
		}

	}

	/**
	 * This method adds an individual record to the table model
	 * 
	 */
	public boolean add(Integer Id, java.sql.Timestamp LastVisit, String name,
			String address, String Location, String State, String Zip,
			String Country, String Number, String Email, String Web,
			String Notes, Integer Rating, String Street, String Thread,
			String Date, String Subject, Integer FeedId, String Status)
			throws SQLException

	{

		RecordInsert vRow = new RecordInsert(con);
		boolean bR = vRow.assignAndUpdate(Id, LastVisit, name, address, Location, State,
				Zip, Country, Number, Email, Web, Notes, Rating, Street,
				Thread, Date, Subject, FeedId, Status);
		if (bR == true) {
			vRecordInsert.addElement(vRow);
		} // add the row to the table

		return bR;
	}

	/**
	 * Constructor. Stores the database connection
	 */
	public RecordSet(Connection _con)
	{
		this.con = _con;
	} // constructor

}
