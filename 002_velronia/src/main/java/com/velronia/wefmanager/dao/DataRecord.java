/*
 * Stores and loads one scan record's fields, which it inherits from ScanRecord, through JDBC.
 * insert, save, loadById and delete each prepare a statement whose SQL text is built on first use
 * by a matching build*Sql method and then cached in a field. Each of these four methods returns
 * false at once when the record is detached or has no connection, so only a record made with a
 * Connection can reach the database. The persisted and dirty flags follow each operation. save
 * runs its update and a key read in one transaction, loadById fills the fields through
 * fromResultSet, and setValues assigns nineteen fields and then calls save.
 */
package com.velronia.wefmanager.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import unnamed.StringDecoder;

/**
 * 
 *	java class to hold and persist Dto 
 *
 */

@SuppressWarnings("unused")
public class DataRecord extends ScanRecord {

    /**
     * Statement texts for update, insert and delete. Each is null until its method first runs, is
     * then built once by buildUpdateSql, buildInsertSql or buildDeleteSql, and is reused by later
     * calls on this instance.
     */
    protected String updateSql;
    protected String insertSql;
    protected String deleteSql;
    /**
     * Select text for loadById, built by buildSelectSql on the first load and reused after that.
     */
    protected String selectSql = null;
    
    /**
     * Connection used by every operation. The no-argument constructor leaves it null, and each
     * operation returns false while it is null.
     */
    protected Connection connection;

    /**
     * Set to true by insert, by save and by any loadById that does not throw. delete sets it back
     * to false, and a failing loadById clears it.
     */
    protected boolean persisted;
    /**
     * Only the no-argument constructor sets this to true, and the Connection constructor sets it
     * to false. While it is true, insert, save, loadById and delete return false without using the
     * connection.
     */
    protected boolean detached;

    /**
     * Binds the fields to twenty positional parameters of the insert SQL and runs it under the
     * connection's current auto-commit mode. It returns true on success, and false when detached
     * or without a connection. A SQLException is rethrown after the statement is closed. The
     * binding order here has to match the placeholder order that buildInsertSql yields.
     */
    public boolean insert() throws SQLException {
        if (detached) {
            return false;
        }

        PreparedStatement pStmt = null;
        if (connection == null) {
            return false;
        }

        try {
            
            // Built on the first insert and cached, so later inserts on this instance reuse the
            // same text.
            if (insertSql == null) {
                insertSql = buildInsertSql();
            }

            pStmt = connection.prepareStatement(insertSql);

            // Each unset field is sent as a typed SQL NULL, because the primitive setters cannot
            // take null. For example, a null sizeBytes binds NULL as INTEGER at position 1, while
            // a value of 42 binds the int 42.
            if (sizeBytes == null) {
                pStmt.setNull(1, Types.INTEGER);
            } else {
                pStmt.setInt(1, sizeBytes.intValue());
            }
            if (scanDate == null) {
                pStmt.setNull(2, Types.TIMESTAMP);
            } else {
                pStmt.setTimestamp(2, scanDate);
            }
            if (scanResult == null) {
                pStmt.setNull(3, Types.CHAR);
            } else {
                pStmt.setString(3, scanResult);
            }
            if (description == null) {
                pStmt.setNull(4, Types.VARCHAR);
            } else {
                pStmt.setString(4, description);
            }
            if (scannerName == null) {
                pStmt.setNull(5, Types.CHAR);
            } else {
                pStmt.setString(5, scannerName);
            }
            if (submitter == null) {
                pStmt.setNull(6, Types.VARCHAR);
            } else {
                pStmt.setString(6, submitter);
            }
            if (sourceHost == null) {
                pStmt.setNull(7, Types.VARCHAR);
            } else {
                pStmt.setString(7, sourceHost);
            }
            if (auditUser == null) {
                pStmt.setNull(8, Types.VARCHAR);
            } else {
                pStmt.setString(8, auditUser);
            }
            if (checksum == null) {
                pStmt.setNull(9, Types.VARCHAR);
            } else {
                pStmt.setString(9, checksum);
            }
            if (threatName == null) {
                pStmt.setNull(10, Types.VARCHAR);
            } else {
                pStmt.setString(10, threatName);
            }
            if (errorMessage == null) {
                pStmt.setNull(11, Types.VARCHAR);
            } else {
                pStmt.setString(11, errorMessage);
            }
            if (fileName == null) {
                pStmt.setNull(12, Types.VARCHAR);
            } else {
                pStmt.setString(12, fileName);
            }
            if (severity == null) {
                pStmt.setNull(13, Types.INTEGER);
            } else {
                pStmt.setInt(13, severity.intValue());
            }
            if (reportPath == null) {
                pStmt.setNull(14, Types.VARCHAR);
            } else {
                pStmt.setString(14, reportPath);
            }
            if (vendorLabel == null) {
                pStmt.setNull(15, Types.VARCHAR);
            } else {
                pStmt.setString(15, vendorLabel);
            }
            if (quarantinePath == null) {
                pStmt.setNull(16, Types.VARCHAR);
            } else {
                pStmt.setString(16, quarantinePath);
            }
            if (fileHash == null) {
                pStmt.setNull(17, Types.VARCHAR);
            } else {
                pStmt.setString(17, fileHash);
            }
            if (threatCount == null) {
                pStmt.setNull(18, Types.INTEGER);
            } else {
                pStmt.setInt(18, threatCount.intValue());
            }
            if (notes == null) {
                pStmt.setNull(19, Types.VARCHAR);
            } else {
                pStmt.setString(19, notes);
            }
            if (statusCode == null) {
                pStmt.setNull(20, Types.INTEGER);
            } else {
                pStmt.setInt(20, ownerKey.intValue());
            }

            // The update count is ignored, so success means only that no exception was thrown.
            pStmt.executeUpdate();

            //closes just this statement
            pStmt.close();
            
            // After the row is written, ownerKey takes statusCode's value and the record is marked
            // as persisted and clean.
            ownerKey = statusCode;
            persisted = true;
            dirty = false;
            
            return true;
        } catch (SQLException exception) {
            throw exception;
        } finally {
            // This second close covers the path where executeUpdate threw before the explicit
            // close. An error while closing is swallowed so that it does not replace the exception
            // already propagating.
            try {
                if (pStmt != null) {
                    pStmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Joins three decoded fragments into the select text. loadById binds one integer to it at
     * position 1, and fromResultSet reads the columns by label.
     */
    protected String buildSelectSql() {
        StringBuffer sql = new StringBuffer(512);
        
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        
        return sql.toString();
    }

    /**
     * Joins three decoded fragments into the update text. save binds nineteen parameters to it, at
     * the same positions insert uses for those fields.
     */
    protected String buildUpdateSql() {
        StringBuffer sql = new StringBuffer(512);
        
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        
        return sql.toString();
    }

    /**
     * Joins three decoded fragments into the insert text. insert binds twenty parameters to it, so
     * its placeholders must line up with that order.
     */
    protected String buildInsertSql() {
        StringBuffer sql = new StringBuffer(512);
        
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        
        return sql.toString();
    }

	public boolean isPersisted() {
		return persisted;
	}

    /**
     * Runs the update and a key query as one transaction. Auto-commit is turned off, the nineteen
     * fields are bound and executed, and a second query reads an integer into statusCode, which
     * ownerKey then copies. The work is then committed and auto-commit is restored. On any
     * SQLException it rolls back, restores auto-commit and rethrows. It returns false without
     * touching the database when detached or without a connection.
     */
    public boolean save() throws SQLException {
        if (detached) {
            return false;
        }

        PreparedStatement pStmt = null;
        if (connection == null) {
            return false;
        }

        try {
            connection.setAutoCommit(false);
            
            // Cached after the first save, just as insert caches its own text.
            if (updateSql == null) {
                updateSql = buildUpdateSql();
            }

            pStmt = connection.prepareStatement(updateSql);

            // Positions 1 to 19 carry the same fields in the same order as insert, with typed
            // NULLs for unset values.
            if (sizeBytes == null) {
                pStmt.setNull(1, Types.INTEGER);
            } else {
                pStmt.setInt(1, sizeBytes.intValue());
            }
            if (scanDate == null) {
                pStmt.setNull(2, Types.TIMESTAMP);
            } else {
                pStmt.setTimestamp(2, scanDate);
            }
            if (scanResult == null) {
                pStmt.setNull(3, Types.CHAR);
            } else {
                pStmt.setString(3, scanResult);
            }
            if (description == null) {
                pStmt.setNull(4, Types.VARCHAR);
            } else {
                pStmt.setString(4, description);
            }
            if (scannerName == null) {
                pStmt.setNull(5, Types.CHAR);
            } else {
                pStmt.setString(5, scannerName);
            }
            if (submitter == null) {
                pStmt.setNull(6, Types.VARCHAR);
            } else {
                pStmt.setString(6, submitter);
            }
            if (sourceHost == null) {
                pStmt.setNull(7, Types.VARCHAR);
            } else {
                pStmt.setString(7, sourceHost);
            }
            if (auditUser == null) {
                pStmt.setNull(8, Types.VARCHAR);
            } else {
                pStmt.setString(8, auditUser);
            }
            if (checksum == null) {
                pStmt.setNull(9, Types.VARCHAR);
            } else {
                pStmt.setString(9, checksum);
            }
            if (threatName == null) {
                pStmt.setNull(10, Types.VARCHAR);
            } else {
                pStmt.setString(10, threatName);
            }
            if (errorMessage == null) {
                pStmt.setNull(11, Types.VARCHAR);
            } else {
                pStmt.setString(11, errorMessage);
            }
            if (fileName == null) {
                pStmt.setNull(12, Types.VARCHAR);
            } else {
                pStmt.setString(12, fileName);
            }
            if (severity == null) {
                pStmt.setNull(13, Types.INTEGER);
            } else {
                pStmt.setInt(13, severity.intValue());
            }
            if (reportPath == null) {
                pStmt.setNull(14, Types.VARCHAR);
            } else {
                pStmt.setString(14, reportPath);
            }
            if (vendorLabel == null) {
                pStmt.setNull(15, Types.VARCHAR);
            } else {
                pStmt.setString(15, vendorLabel);
            }
            if (quarantinePath == null) {
                pStmt.setNull(16, Types.VARCHAR);
            } else {
                pStmt.setString(16, quarantinePath);
            }
            if (fileHash == null) {
                pStmt.setNull(17, Types.VARCHAR);
            } else {
                pStmt.setString(17, fileHash);
            }
            if (threatCount == null) {
                pStmt.setNull(18, Types.INTEGER);
            } else {
                pStmt.setInt(18, threatCount.intValue());
            }
            if (notes == null) {
                pStmt.setNull(19, Types.VARCHAR);
            } else {
                pStmt.setString(19, notes);
            }

            pStmt.executeUpdate();

            //closes just this statement
            pStmt.close();
            
            persisted = true;
            dirty = false;
            
            // reads the record key back into statusCode
			String sql;
			Statement stmt;
            ResultSet keyResultSet;
			
			// The key query text comes from the decoder. Only the first column of its first row is
			// read, and if no row comes back, statusCode keeps its earlier value.
			sql  = StringDecoder.decode("");
			
			stmt = connection.createStatement(); 
			keyResultSet = stmt.executeQuery(sql);
			
			if (keyResultSet.next()) {
			    this.statusCode = new Integer(keyResultSet.getInt(1));
			}

			keyResultSet.close();
			stmt.close();
            // ownerKey is kept equal to statusCode here, as it is in insert and fromResultSet.
            ownerKey = statusCode;
            
            // The commit happens only after both statements succeed. Auto-commit is then switched
            // back on so the connection is in its usual mode for later callers.
            connection.commit();
            connection.setAutoCommit(true);
            
            return true;
        } catch (SQLException exception) {
            // Undoes the update if either statement failed, and restores auto-commit before the
            // exception propagates.
            connection.rollback();
            connection.setAutoCommit(true);
            throw exception;
        } finally {
            try {
                if (pStmt != null) {
                    pStmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }

	/**
	 * Returns the dirty flag. Within this class, every assignment sets it to false: in the
	 * constructors, insert, save and loadById.
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}

    /**
     * Builds a detached record with no connection, so insert, save, loadById and delete all return
     * false on it, and setValues does too through save.
     */
    public DataRecord() {
    	
    	    updateSql = null;
    	    insertSql = null;
    	    deleteSql = null;
    	    connection = null;
    	
    	    detached = true;
            dirty = false;
            persisted = false;
    	
    }

    /**
     * Fetches the row whose key matches arg and copies it into this record through fromResultSet.
     * It returns true only when a row was found, and a null arg binds SQL NULL. Even when no row
     * matches, the record is marked as persisted and clean and its fields are left as they were.
     * For example, arg 7 with no matching row returns false with persisted set to true. On a
     * SQLException both flags are cleared and the exception is rethrown.
     */
    public boolean loadById(Integer arg) throws SQLException {
        if (detached) {
            return false;
        } 

        PreparedStatement pStmt = null;
        ResultSet dtoResultSet = null;
        boolean success = false;
        if (connection == null) {
            return false;
        } 

        try {
            if (selectSql == null) {
                selectSql = buildSelectSql();
            }
            
            pStmt = connection.prepareStatement(selectSql);
            
            if (arg == null) {
                pStmt.setNull(1, Types.INTEGER);
            } else {
                pStmt.setInt(1, arg.intValue());
            }

            dtoResultSet = pStmt.executeQuery();
            
            // Only the first row is read. Any further rows are ignored.
            if (dtoResultSet.next()) {
                fromResultSet(dtoResultSet);
                success = true;
            }        

            persisted = true;
            dirty = false;
        } catch (SQLException exception) {
            persisted = false;
            dirty = false;
            throw exception;
        } finally {
            // The result set and the statement are closed in separate try blocks, so a failure
            // closing one still lets the other close.
            try {
                if (dtoResultSet != null) {
                    dtoResultSet.close();
                }
            } catch (SQLException e1) {
            }

            try {
                if (pStmt != null) {
                    pStmt.close();
                }
            } catch (SQLException e) {
            }
        }

        return success;
    }

    /**
     * Attached record: operations run against the given connection. If the connection is null,
     * each operation still returns false through its connection check.
     */
    public DataRecord(Connection connection) {
    	
    	    updateSql = null;
    	    insertSql = null;
    	    deleteSql = null;
    	
    	    this.connection = connection; 
    	    detached        = false;
            dirty           = false;
            persisted       = false;
    }

    /**
     * Copies the row the cursor is on into the fields, reading each column by a decoded label. The
     * caller must already have positioned the cursor, as loadById does with next(). Integer
     * columns are read with getInt, so a SQL NULL becomes 0 instead of null; for example, a NULL
     * severity loads as Integer 0. The persisted and dirty flags are not changed here.
     */
    public void fromResultSet(ResultSet rs) throws SQLException {
    	
            this.statusCode    = new Integer(rs.getInt(StringDecoder.decode("")));
            this.ownerKey      = this.statusCode;
            this.sizeBytes     = new Integer(rs.getInt(StringDecoder.decode("")));
            this.scanDate      = rs.getTimestamp(StringDecoder.decode(""));
            this.scanResult    = rs.getString(StringDecoder.decode(""));
            this.description   = rs.getString(StringDecoder.decode(""));
            this.scannerName   = rs.getString(StringDecoder.decode(""));
            this.submitter     = rs.getString(StringDecoder.decode(""));
            this.sourceHost    = rs.getString(StringDecoder.decode(""));
            this.auditUser     = rs.getString(StringDecoder.decode(""));
            this.checksum      = rs.getString(StringDecoder.decode(""));
            this.threatName    = rs.getString(StringDecoder.decode(""));
            this.errorMessage  = rs.getString(StringDecoder.decode(""));
            this.fileName      = rs.getString(StringDecoder.decode(""));
            this.severity      = new Integer(rs.getInt(StringDecoder.decode("")));
            this.reportPath    = rs.getString(StringDecoder.decode(""));
            this.vendorLabel   = rs.getString(StringDecoder.decode(""));
            this.quarantinePath = rs.getString(StringDecoder.decode(""));
            this.fileHash      = rs.getString(StringDecoder.decode(""));
            this.threatCount   = new Integer(rs.getInt(StringDecoder.decode("")));
            this.notes         = rs.getString(StringDecoder.decode(""));

    }

    /**
     * Deletes the row keyed by statusCode, binding SQL NULL when the key is null, and marks the
     * record as not persisted. It returns true even when no row matched, because the update count
     * is ignored. The fields and the dirty flag are left unchanged.
     */
    public boolean delete() throws SQLException {
        if (detached) {
            return false;
        }

        PreparedStatement pStmt = null;
        if (connection == null) {
            return false;
        }

        try {
            if (deleteSql == null) {
                deleteSql = buildDeleteSql();
            }

            pStmt = connection.prepareStatement(deleteSql);

            if (statusCode == null) {
                pStmt.setNull(1, Types.INTEGER);
            } else {
                pStmt.setInt(1, statusCode.intValue());
            }

            pStmt.executeUpdate();

            //closes just this statement
            pStmt.close();
            
            persisted = false;
            
            return true;
        } catch (SQLException exception) {
            throw exception;
        } finally {
            try {
                if (pStmt != null) {
                    pStmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Joins two decoded fragments into the delete text, which delete binds with one integer at
     * position 1.
     */
    protected String buildDeleteSql() {
        StringBuffer sql = new StringBuffer(512);
        
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        
        return sql.toString();
    }

    /**
     * Assigns all nineteen arguments straight to the fields with no checks, then returns the
     * result of save. On a detached record, or one without a connection, the fields still change
     * but nothing is stored and false is returned. statusCode is not among the arguments, so it
     * changes only through save's key query.
     */
    public boolean setValues(
    	Integer sizeBytes,
        Timestamp scanDate,
        String scanResult,
        String description,
        String scannerName,
        String submitter,
        String sourceHost,
        String auditUser,
        String checksum,
        String threatName,
        String errorMessage,
        String fileName,
        Integer severity,
        String reportPath,
        String vendorLabel,
        String quarantinePath,
        String fileHash,
        Integer threatCount,
        String notes )
    throws SQLException {
    	
            this.sizeBytes     = sizeBytes;
            this.scanDate      = scanDate;
            this.scanResult    = scanResult;
            this.description   = description;
            this.scannerName   = scannerName;
            this.submitter     = submitter;
            this.sourceHost    = sourceHost;
            this.auditUser     = auditUser;
            this.checksum      = checksum;
            this.threatName    = threatName;
            this.errorMessage  = errorMessage;
            this.fileName      = fileName;
            this.severity      = severity;
            this.reportPath    = reportPath;
            this.vendorLabel   = vendorLabel;
            this.quarantinePath = quarantinePath;
            this.fileHash      = fileHash;
            this.threatCount   = threatCount;
            this.notes         = notes;
    	
        return this.save();
    }
}

/* eof */
