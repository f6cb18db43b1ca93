package com.velronia.sradef.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import unnamed.SG;

public class RecordQuery extends ItemList {

	public RecordQuery(Connection aconnection) {
		super(aconnection);
	}


	/**
	 * Runs the query built from the given clause and keeps every row read
	 * as a BackupRecord.
	 * 
	 * @param sql the clause appended to the query
	 * @return the number of records retrieved
	 * @throws SQLException
	 */
	public int executeCount(String sql) throws SQLException {
		Statement  stsql = null;
		ResultSet rsres = null;
		sql = new StringBuilder(SG.decode("")).append(sql).append("").toString();
		
		try {
			stsql = connection.createStatement(); 
			rsres = stsql.executeQuery(sql);
			rows = new Vector(100, 100);
			while (rsres.next()) {
				BackupRecord wfs = new BackupRecord(connection);
				wfs.loadRow(rsres);
				rows.addElement(wfs);
			}
			
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if (stsql != null) {
					stsql.close();
				}
				if (rsres != null) {
					rsres.close();
				}
			} catch (SQLException e) {
				// ignore
			}
		}

		position = 0;
		return rows.size();
	}

}
