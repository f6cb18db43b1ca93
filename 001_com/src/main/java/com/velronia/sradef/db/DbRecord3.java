package com.velronia.sradef.db;

import unnamed.StringDecoder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Database record based on <code>ItemRecord</code> that loads, inserts, updates
 * and deletes its fields. The SQL used for each operation is built by
 * <code>buildSelectSql()</code>, <code>buildInsertSql()</code>,
 * <code>buildUpdateSql()</code> and <code>buildDeleteSql()</code>, which
 * subclasses may override.
 */
public class DbRecord3 extends ItemRecord {
    /**
     * Updates this record in the database.
     * @return true if operation succeeded and false otherwise.
     * @throws SQLException if there is a problem accessing the database
     */
    public boolean update() throws SQLException {
        if (detached) return false;
        
        PreparedStatement ps = null;

        if (connection == null) return false;
        
        // Update the database
        if (updateSql == null) updateSql = buildUpdateSql();
        
        try {
            ps = connection.prepareStatement(updateSql);
            if (description == null) ps.setNull(1, Types.VARCHAR); else ps.setString(1, description);
            if (id == null) ps.setNull(2, Types.INTEGER); else ps.setInt(2, id);
            if (name == null) ps.setNull(3, Types.VARCHAR); else ps.setString(3, name);
            if (version == null) ps.setNull(4, Types.INTEGER); else ps.setInt(4, version);
            if (title == null) ps.setNull(5, Types.VARCHAR); else ps.setString(5, title);
            if (code == null) ps.setNull(6, Types.VARCHAR); else ps.setString(6, code);
            if (count == null) ps.setNull(7, Types.INTEGER); else ps.setInt(7, sortOrder);
            ps.executeUpdate();
            ps.close();
            
        } catch (SQLException ex) {
            throw ex;    
        } finally {
            try {
                if (ps != null) ps.close();
            } catch (SQLException ex) { }
        }
        
        sortOrder = count;
        
        loaded = true;
        dirty = false;    
        return true;   
    }

    /**
     * Inserts this record into the database within a transaction and reads back
     * the number assigned by the database.
     *  
     * @return true if operation succeeded and false ortherwise.
     * @throws SQLException if there is a problem accessing the database
     */
    public boolean insert() throws SQLException {
        if (detached) return false;
        
        Statement s;
        PreparedStatement ps = null;
        ResultSet rs;

        if (connection == null) return false;
        
        try {
            connection.setAutoCommit(false);
            
            // Insert into the database
            if (insertSql == null) insertSql = buildInsertSql();
            
            ps = connection.prepareStatement(insertSql);
            if (description == null) ps.setNull(1, Types.VARCHAR); else ps.setString(1, description);
            if (id == null) ps.setNull(2, Types.INTEGER); else ps.setInt(2, id);
            if (name == null) ps.setNull(3, Types.VARCHAR); else ps.setString(3, name);
            if (version == null) ps.setNull(4, Types.INTEGER); else ps.setInt(4, version);
            if (title == null) ps.setNull(5, Types.VARCHAR); else ps.setString(5, title);
            if (code == null) ps.setNull(6, Types.VARCHAR); else ps.setString(6, code);
            ps.executeUpdate();
            ps.close();

            loaded = true;
            dirty = false;

            // Get the number assigned by the database engine
            String sql = StringDecoder.decode("");
            s = connection.createStatement();
            rs = s.executeQuery(sql);    
            if (rs.next()) {
                count = new Integer(rs.getInt(1));
            }
            rs.close();
            s.close();
            
            sortOrder = count;
            
            connection.commit();
            connection.setAutoCommit(true);
         } catch (SQLException ex) {
            connection.rollback();
            connection.setAutoCommit(true);
            throw ex;    
        } finally {
            try {
                if (ps != null) ps.close();
            } catch (SQLException ex) { }
        }
        
        return true;   
    }
    
    /**
     * Delete this record from database.
     *
     * @return true if the statement was executed, false otherwise.
     * @throws SQLException if there is a problem accessing the database
     */
    public boolean delete() throws SQLException {
        if (detached) return false;
        PreparedStatement ps = null;

        if (connection == null) return false;
        if (deleteSql == null) deleteSql = buildDeleteSql();

        try {
            ps = connection.prepareStatement(deleteSql);
            if (count == null) ps.setNull(1, Types.INTEGER); else ps.setInt(1, count);
            ps.executeUpdate();
            ps.close();
            loaded = false;
        } catch (SQLException ex) {
            throw ex;    
        } finally {
            try {
                if (ps != null) ps.close();
            } catch (SQLException ex) { }
        }

        return true;
    }

    /**
     * Loads this record by its number.
     *
     * @return true if a matching row was found, false otherwise.
     * @throws SQLException if there is a problem accessing the database
     */
    public boolean load(Integer recordId) throws SQLException {
        if (detached) return false;

        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean success = false;

        if (connection == null) return false;
        if (selectSql == null) selectSql = buildSelectSql();

        try {
            ps = connection.prepareStatement(selectSql);
            if (recordId == null) ps.setNull(1, Types.INTEGER); else ps.setInt(1, recordId);
            rs = ps.executeQuery();
            if (rs.next()) {
                loadFrom(rs);
                success = true;
            }
        } catch (SQLException ex) {
            loaded = false;
            dirty = false;
            throw ex;
        } finally {
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
            } catch (SQLException ex) { }
        }

        loaded = true;
        dirty = false;
        return success;
    }

    /** 
     * Builds SQL to run to load this record.
     */
    protected String buildSelectSql() {
        StringBuffer sb = new StringBuffer(512);
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        return sb.toString();
    }
    
    protected String buildUpdateSql() {
        StringBuffer sb = new StringBuffer(512);
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        return sb.toString();
    }
    
    protected String buildDeleteSql() {
        StringBuffer sb = new StringBuffer(512);
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        return sb.toString();
    }
    
    protected String buildInsertSql() {
        StringBuffer sb = new StringBuffer(512);
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        return sb.toString();
    }

    public void loadFrom(ResultSet rs) throws SQLException {
        count = new Integer(rs.getInt(StringDecoder.decode("")));
        sortOrder = count;
        description = rs.getString(StringDecoder.decode(""));
        id = new Integer(rs.getInt(StringDecoder.decode("")));
        name = rs.getString(StringDecoder.decode(""));
        version = new Integer(rs.getInt(StringDecoder.decode("")));
        title = rs.getString(StringDecoder.decode(""));
        code = rs.getString(StringDecoder.decode(""));
    }
    
    /**
     * Tells if we have been loaded. Just like <code>dirty</code>, this comes in
     * handy sometimes.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Return whether or not this object has unpersisted (aka "dirty") values
     * that need to be saved to the database. When a load, insert or update
     * succeeds, then we are no longer dirty.
     */
    @Override
    public boolean isDirty() {
        return dirty;        
    }
    
    public DbRecord3(Connection connection) {
        updateSql = null;
        deleteSql = null;
        this.connection = connection;
        detached = false;
        dirty = false;
        loaded = false;
    }

    public boolean setAndInsert(
        String description,
        Integer id, String name, 
        Integer version,
        String title,
        String code
    ) 
    throws SQLException {
        this.description = description;
        this.id = id;
        this.name = name;
        this.version = version;
        this.title = title;
        this.code = code;

        
        return insert();
    }
    
    public DbRecord3() {
        updateSql = null;
        deleteSql = null;
        connection = null;
        detached = true;
        dirty = false;
        loaded = false;
    }
    
    /** 
     * Tells whether this record was last loaded or saved successfully.
     */
    protected boolean loaded;

    /**
     * A valid connection used to access database
     */
    protected Connection connection;
    
    /**
     * SQL used to perform an update
     */
    protected String updateSql;

    /**
     * SQL used to perform a delete
     */
    protected String deleteSql;
    
    /**
     * True when the record was created without a connection; no database
     * operation is performed then.
     */
    protected boolean detached;
    
    protected String selectSql = null;
    
    protected String insertSql = null;
}
