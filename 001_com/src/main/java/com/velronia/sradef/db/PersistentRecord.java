/*
 * Maps one database row to this object's inherited fields and loads, inserts, updates and deletes
 * that row over a JDBC connection. Each operation returns false at once when the record is
 * detached or has no connection. Otherwise it builds its SQL from decoded fragments on first use,
 * binds fields as positional parameters, and sets the persisted and changed flags. limit holds the
 * row key and sequence holds the key as last loaded or stored; populate and insert set both of
 * them. insert runs the write and the key lookup in one transaction.
 */
package com.velronia.sradef.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import unnamed.StringDecoder;

public class PersistentRecord extends com.velronia.sradef.records.DataRecord
{
	/**
     * Load properties from database into this object.
     *
     * @param recordId key of the row to load
     *
     * @return true if a row was found
     */
    public boolean loadById(Integer recordId) throws SQLException {
    	
    	// A detached record, or one without a connection, returns false, the same value as when no
    	// row matches.
    	if (detached) return false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean found = false;
        if (connection == null ) return false;
        
        // The statement text is built once per instance and reused by later calls.
        if (selectSql == null) {
            selectSql = buildSelectSql();
        }
        try {
            ps = connection.prepareStatement(selectSql);
            if (recordId == null) {
                // 4 is java.sql.Types.INTEGER, so a null key is bound as an integer NULL.
                ps.setNull(1, 4);
            } else {
                ps.setInt(1, recordId.intValue());

            }
            rs = ps.executeQuery();

            // Only the first matching row is read.
            if (rs.next()) {
                populate(rs);
                found = true;
            }
        } catch (SQLException e) {
            persisted = false;
            changed = false;
            throw e;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            }
        }
        // This is reached only without an exception, so persisted becomes true whether or not a
        // row matched.
        persisted = true;
        changed = false;
        return found;
    }
	
	 /**
     * Delete table entry.
     *
     * @return false if the record is detached or has no connection, true otherwise
     */
    public boolean delete() throws SQLException {
    	
    	if (detached) return false;
        PreparedStatement ps = null;
        if (connection == null ) return false;
        
        if (deleteSql == null) {
            deleteSql = buildDeleteSql();
        }
        try {
            ps = connection.prepareStatement(deleteSql);

            // The row to delete is identified by limit.
            if (limit == null) {
                ps.setNull(1, 4);
            } else {
                ps.setInt(1, limit.intValue());
            }
            ps.executeUpdate();
            ps.close();
            persisted = false;
        } catch (SQLException e) {
            throw e;
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            }
        }
        // The method reports that the statement ran, not how many rows it removed.
        return true;
    }
    /**
     * Insert table entry.
     *
     * @return false if the record is detached or has no connection, true otherwise
     */
    public boolean insert() throws SQLException {
        String lastIdSql;
    	if (detached) return false;
        PreparedStatement ps = null;
        if (connection == null ) return false;
        // Auto-commit is switched off here so that the insert and the key lookup commit or roll
        // back together. Both the success path and the failure path set it back to true.
        try {
            /*
            * The insert and the lookup of the generated key run in one transaction.
            */
            connection.setAutoCommit(false);
            if (insertSql == null) {
                insertSql = buildInsertSql();
            }
            ps = connection.prepareStatement(insertSql);
            // Parameters 1 to 5 are bound as code, note, title, count and createdAt, in the order
            // of the placeholders in buildInsertSql's text. The codes 12 and 93 are java.sql.Types
            // VARCHAR and TIMESTAMP.
            if (code == null) {
                ps.setNull(1, 12);
            } else {
                ps.setString(1, code);
            }
            if (note == null) {
                ps.setNull(2, 12);
            } else {
                ps.setString(2, note);
            }
            if (title == null) {
                ps.setNull(3, 12);
            } else {
                ps.setString(3, title);
            }


            if (count == null) {
                ps.setNull(4, 4);
            } else {
                ps.setInt(4, count.intValue());
            }
            if (createdAt == null) {
                ps.setNull(5, 93);
            } else {
                ps.setTimestamp(5, createdAt);
            }
            ps.executeUpdate();
            ps.close();
            persisted = true;
            
            changed = false;
            // A second decoded query on the same connection reads the new key. If it returns no
            // row, limit keeps its earlier value.
            lastIdSql = StringDecoder.decode("");
            Statement stmt = connection.createStatement();
            ResultSet lastidRs = stmt.executeQuery(lastIdSql);

            if (lastidRs.next()) {
                limit = new Integer(lastidRs.getInt(1));
            }
            lastidRs.close();
            stmt.close();
            // Setting sequence to the new key means a later update binds the key that was just
            // inserted.
            sequence = limit;

            connection.commit();
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            connection.rollback();
            connection.setAutoCommit(true);
            throw e;
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            }
        }
        return true;
    }
    
    /**
     * Joins three decoded fragments; insert binds five parameters to the result.
     */
    protected String buildInsertSql() {
        StringBuffer sb = new StringBuffer(512);
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));

        return sb.toString();
    }
    /**
     * Update table entry.
     *
     * @return false if the record is detached or has no connection, true otherwise
     */
    public boolean update() throws SQLException {
    	// Binds the same five columns as insert, in the same order, and then the key as parameter
    	// 6.
    	if (detached) return false;
        PreparedStatement ps = null;
    	if (connection == null ) return false;
        
        if (updateSql == null) {
            updateSql = buildUpdateSql();
        }
        try {
            ps = connection.prepareStatement(updateSql);

            if (code == null) {
                ps.setNull(1, 12);
            } else {
                ps.setString(1, code);
            }

            if (note == null) {
                ps.setNull(2, 12);
            } else {
                ps.setString(2, note);
            }

            if (title == null) {
                ps.setNull(3, 12);
            } else {
                ps.setString(3, title);
            }

            if (count == null) {
                ps.setNull(4, 4);
            } else {
                ps.setInt(4, count.intValue());
            }

            if (createdAt == null) {
                ps.setNull(5, 93);
            } else {
                ps.setTimestamp(5, createdAt);
            }

            // The null test reads limit, but the value bound is sequence, the key as last loaded
            // or inserted.
            if (limit == null) {
                ps.setNull(6, 4);
            } else {
                ps.setInt(6, sequence.intValue());
            }

            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            throw e;
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            }
        }
        // Brings sequence back in line with limit, so the next update binds the current key.
        sequence = limit;
        persisted= true;
        changed = false;
        return true;
    }
    
    /**
     * Sets the values and inserts the record.
     *
     * @param name first text column
     * @param value second text column
     * @param description third text column
     * @param number numeric column
     * @param timestamp timestamp column
     *
     * @return result of {@link #insert()}
     */
    public boolean setValues(String name, String value, String description, Integer number,
        Timestamp timestamp) throws SQLException {
        // The parameter names differ from the fields they fill: name goes to code, value to note,
        // description to title, number to count and timestamp to createdAt.
        this.code = name;
        this.note = value;
        this.title = description;
        this.count = number;
        this.createdAt = timestamp;

        // The values stay assigned even if insert returns false or throws.
        return insert();
    }
    
    protected String deleteSql;

    protected String insertSql = null;

    protected String selectSql = null;

    protected String updateSql = null;

    protected Connection connection; 

    /**
     * Set by the no-argument constructor, and in that case each database method returns false.
     */
    protected boolean detached;
    protected boolean persisted;
    
    public boolean isPersisted() {
        return persisted;
    }

    /**
     * Default Constructor
     */
    public PersistentRecord() {
    	deleteSql = null;
    	connection = null;
    	detached = true;
        changed = false;
        persisted = false;
    }

    /**
     * Constructor with connection
     * 
     * @param connection
     */
    public PersistentRecord(Connection connection) {
    	deleteSql = null;
    	this.connection = connection;
    	detached = false;
        changed = false;
        persisted = false;
    }

    
    /**
     * Populate fields from database table entry.
     *
     * @param rs row to read from
     */
    public void populate(ResultSet rs) throws SQLException {
        // getInt returns 0 for an SQL NULL, so limit, sequence and count are never null after this
        // call. A NULL count reads back as 0.
        limit = new Integer(rs.getInt(StringDecoder.decode("")));
        sequence = limit;
        code = rs.getString(StringDecoder.decode(""));
        note = rs.getString(StringDecoder.decode(""));
        title = rs.getString(StringDecoder.decode(""));
        count = new Integer(rs.getInt(StringDecoder.decode("")));
        createdAt = rs.getTimestamp(StringDecoder.decode(""));
    }

    
    /**
     * Build the SQL string used by loadById.
     */
    protected String buildSelectSql() {
        StringBuffer sb = new StringBuffer(512);
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));

        return sb.toString();
    }

    /**
     * Build the SQL string used by delete.
     */
    protected String buildDeleteSql() {
        // Joins two decoded fragments; delete binds a single key parameter to the result.
        StringBuffer sb = new StringBuffer(512);
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));

        return sb.toString();
    }

    /**
     * Build the SQL string used by update.
     */
    protected String buildUpdateSql() {
        // Joins three decoded fragments; update binds six parameters to the result, five data
        // columns and then the key.
        StringBuffer sb = new StringBuffer(512);
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));

        return sb.toString();
    }

    /**
     * Returns the inherited changed flag, which loadById, insert and update clear; no method in
     * this class sets it to true.
     */
    public boolean isModified() {
        return changed;
    }

}
