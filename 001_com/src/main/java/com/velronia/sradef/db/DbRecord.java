package com.velronia.sradef.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

public class DbRecord extends SessionRecord {

	protected boolean dirty; 		// True once the record was saved, inserted or loaded successfully
	protected boolean readOnly; 		// True if this is a read only record. No database access is done then.
	protected String deleteSql;
	protected Connection connection;
	protected String saveSql = null;
	protected String insertSql = null;
	protected String selectByIdSql = null;

	public boolean setValues(String owner, String name, Timestamp   timestamp) throws SQLException {
		this.owner	= owner;
		this.name 	= name;
		this.timestamp = timestamp;
		return save();
	}

	public void populate(ResultSet rs) throws SQLException {
		this.revision	= new Integer(rs.getInt(unnamed.L.m("")));

		this.slot		= this.revision;
		this.owner	= rs.getString(unnamed.L.m(""));
		this.name		= rs.getString(unnamed.L.m(""));
		this.timestamp	= rs.getTimestamp(unnamed.L.m(""));
	}

	protected String buildDeleteSql() {
		StringBuffer buf = new StringBuffer(512);
		buf.append(unnamed.L.m(""));
		buf.append(unnamed.L.m(""));
		return buf.toString();
	}

	public boolean deleteRecord() throws SQLException{
		
		// If record is read only, we wont touch it
		if( readOnly ) return false;  
		
		// Need to validate connection first.
		if(  connection == null ) return false;
		
		// If SQL is not built till now, do so.
		if( deleteSql == null ) deleteSql = buildDeleteSql();

		boolean retValue = true;
		PreparedStatement pStmt = null;
		try {
			pStmt = connection.prepareStatement(deleteSql);
			if( revision == null) {
				pStmt.setNull(1, Types.INTEGER);
			} else {
				pStmt.setInt(1, revision.intValue());
			}
			pStmt.executeUpdate();
			pStmt.close();
			dirty = false;
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if( pStmt != null) pStmt.close();
			} catch (SQLException e) {
			}
			pStmt = null;
		}
		return retValue;
	}

	public DbRecord() {
		connection = null;
		readOnly = true;
		dirty = modified = false;
		deleteSql = null;
	}

	public DbRecord(Connection connection){
		this.connection = connection;
		readOnly = false;
		dirty = modified = false;
		deleteSql = null;
	}
	
	public boolean findById(Integer slot) throws SQLException {

		// If record is read only, we wont touch it
		if( readOnly ) return false;  

		// Need to validate connection first.
		if(  connection == null ) return false;
		
		// If SQL is not built till now, do so.
		if( selectByIdSql == null ) selectByIdSql = buildSelectSql();

		boolean retValue = false;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			pStmt = connection.prepareStatement(selectByIdSql);
			if( slot == null) {
				pStmt.setNull(1, Types.INTEGER);
			} else {
				pStmt.setInt(1, slot.intValue());
			}
			rs = pStmt.executeQuery();
			if( rs.next()) {
				populate(rs);
				retValue = true;
			}
		} catch (SQLException e) {
			dirty = modified = false;
			throw e;
		} finally {
			try {
				if( rs != null) rs.close();
				if( pStmt != null) pStmt.close();
			} catch (SQLException e) {
			}
			pStmt = null;
			rs = null;
		}
		dirty = true;
		modified = false;
		return retValue; 
	}

	protected String buildSelectSql() {
		StringBuffer buf = new StringBuffer(512);
		buf.append(unnamed.L.m(""))
		.append(unnamed.L.m(""))
		.append(unnamed.L.m(""));
		return buf.toString();
	}

	public boolean insert() throws SQLException{
		
		// If record is read only, we wont touch it
		if( readOnly ) return false;  

		// Need to validate connection first.
		if(  connection == null ) return false;
		
		// If SQL is not built till now, do so.
		if( insertSql == null ) insertSql = buildInsertSql();

		boolean retValue = true;
		PreparedStatement pStmt = null;
		try {
			pStmt = connection.prepareStatement(insertSql);
			if( owner == null) {
				pStmt.setNull(1, Types.VARCHAR);
			} else {
				pStmt.setString(1, owner);
			}
			if( name == null) {
				pStmt.setNull(2, Types.VARCHAR);
			} else {
				pStmt.setString(2, name);
			}
			if( timestamp == null) {
				pStmt.setNull(3, Types.TIMESTAMP);
			} else {
				pStmt.setTimestamp(3, timestamp);
			}

			if( revision == null) {
				pStmt.setNull(4, Types.INTEGER);
			} else {
				pStmt.setInt(4, slot.intValue());
			}
			pStmt.executeUpdate();
			pStmt.close();
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if( pStmt != null) pStmt.close();
			} catch (SQLException e) {
			}
			pStmt = null;
		}
		this.slot = this.revision;
		dirty = true;
		this.modified = false;
		return retValue;
	}

	protected String buildInsertSql() {
		StringBuffer buf = new StringBuffer(512);
		buf.append(unnamed.L.m(""));
		buf.append(unnamed.L.m(""));
		buf.append(unnamed.L.m(""));
		return buf.toString();
	}

	public boolean save() throws SQLException {
		// If record is read only, we wont touch it
		if( readOnly ) return false;  
		
		// Need to validate connection first.
		if(  connection == null ) return false;
		
		// If SQL is not built till now, do so.
		if( saveSql == null ) saveSql = buildSaveSql();

		boolean retValue = true;
		PreparedStatement pStmt = null;
		try {
			connection.setAutoCommit(false);
			pStmt = connection.prepareStatement(saveSql);
			if( owner == null) {
				pStmt.setNull(1, Types.VARCHAR);
			} else {
				pStmt.setString(1, owner);
			}
			if( name == null) {
				pStmt.setNull(2, Types.VARCHAR);
			} else {
				pStmt.setString(2, name);
			}
			if( timestamp == null) {
				pStmt.setNull(3, Types.TIMESTAMP);
			} else {
				pStmt.setTimestamp(3, timestamp);
			}
			pStmt.executeUpdate();
			pStmt.close();
			dirty = true;
			this.modified = false;
			
			// Read back the revision assigned by the database
			Statement stmt;
			ResultSet rs = null;
			String sql = unnamed.L.m("");
			stmt = connection.createStatement();
			rs = stmt .executeQuery(sql);
			if (rs.next()) {
				this.revision = new Integer(rs.getInt(1));
			}
			rs.close();
			stmt.close();

			this.slot = this.revision;
			connection.commit();
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			connection.rollback();
			connection.setAutoCommit(true);
			throw(e);
		} finally {
			try {
				if( pStmt != null) pStmt.close();
			} catch (SQLException e) {
			}
			pStmt = null;
		}	
		return retValue;
	}


	protected String buildSaveSql() {
		StringBuffer buf = new StringBuffer(512);
		buf.append(unnamed.L.m(""));
		buf.append(unnamed.L.m(""));
		buf.append(unnamed.L.m(""));
		return buf.toString();
	}

	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isModified() {
		return this.modified;
	}

}
