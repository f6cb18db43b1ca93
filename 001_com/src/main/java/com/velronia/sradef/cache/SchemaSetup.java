package com.velronia.sradef.cache;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.velronia.errors.AppException;
import com.velronia.cache.demo.ConnectionPool;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;

import unnamed.StringDecoder;

/**
 * Actual SQL to create, modify and query objects in the database resides here.
 * All methods in this class obtain their JDBC connections from ConnectionPool.
 */
public class SchemaSetup {

    /**
     * Creates or updates all tables required in the database.
     * 
     * @throws AppException
     */
    public void setupDatabase() throws AppException {
        if (!ServerSettings.getInstance().getSandbox()) {
            return;
        }

        createReportTables();

        createCoreTables();
        createMailTables();
        createAuditTable();
        createHistoryTable();
        createSessionTable();
        createCounterTable();
        createSettingsTable();
    }

    /**
     * Creates the core table if it does not exist, adds missing columns and inserts the default
     * row when the table is empty.
     * 
     * @throws AppException
     */
    private void createCoreTables() throws AppException {
        StringBuffer sql = new StringBuffer(222);

        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode(""));

        // Create the table if it does not exist
        updateIfNoRows(StringDecoder.decode(""), sql.toString());
        if (updateIfNoRows(StringDecoder.decode(""), sql.toString())) {
            Logger2.log2 (20000, this, StringDecoder.decode(""));
        }

        // Add the column if it does not exist
        sql.setLength (0);
        sql.append (StringDecoder.decode(""));
        if (alterIfQueryFails(StringDecoder.decode(""), StringDecoder.decode(""), sql.toString())) {
            Logger2.log2(20000, this, StringDecoder.decode(""));
        }

        // Add the column if it does not exist
        sql.setLength (0);
        sql.append (StringDecoder.decode(""));
        if (alterIfQueryFails(StringDecoder.decode(""), StringDecoder.decode(""), sql.toString())) {
            Logger2.log2(20000, this, StringDecoder.decode(""));
        }

        // Add the column if it does not exist
        sql.setLength (0);
        sql.append (StringDecoder.decode(""));
        if (alterIfQueryFails(StringDecoder.decode(""), StringDecoder.decode(""), sql.toString())) {
            Logger2.log2(20000, this, StringDecoder.decode(""));
        }

        // Add the column if it does not exist
        sql.setLength (0);
        sql.append (StringDecoder.decode(""));
        if (alterIfQueryFails(StringDecoder.decode(""), StringDecoder.decode(""), sql.toString())) {
            Logger2.log2(20000, this, StringDecoder.decode(""));
        }

        // Add the column if it does not exist
        sql.setLength (0);
        sql.append (StringDecoder.decode(""));
        if (alterIfQueryFails(StringDecoder.decode(""), StringDecoder.decode(""), sql.toString())) {
            Logger2.log2(20000, this, StringDecoder.decode(""));
        }

        // Insert the default row if the table is empty
        sql.setLength (0);
        sql.append(StringDecoder.decode(""));
        updateIfCountZero(StringDecoder.decode(""), sql.toString());
    }

    /**
     * Executes the supplied query. If the query errors out, then the supplied SQL statement is
     * executed. The latter is generally used to perform an ALTER TABLE command.
     * 
     * @param query
     *            which is an the select query to execute, any exception thrown by this will cause
     *            the alternate SQL to get executed
     * @param tableName
     *            of the table which needs to be altered
     * @param alterSQL
     *            is the actual SQL to execute
     * @return true/false, true if the alterSQL was executed
     * @throws AppException
     *             if unable to connect to the datbase and such
     */
    protected boolean alterIfQueryFails(String query, String tableName, String alterSQL)
            throws AppException {
        Connection con;
        try {
            con = ConnectionPool.getInstance().getConnection();
        } catch (SQLException e) {
            throw new AppException(StringDecoder.decode(""), e);
        }

        boolean success = false;
        try {
            query = StringDecoder.decode("") + tableName + StringDecoder.decode("") + query + StringDecoder.decode("");
            Statement stmt = con.createStatement();
            try {
                ResultSet rs = stmt.executeQuery(query);
                rs.close();
            } catch (SQLException e) {
                stmt.executeUpdate(alterSQL);
                success = true;
            }

            stmt.close();
        } catch (SQLException e1) {
            throw new AppException(StringDecoder.decode("") + e1.getMessage(), e1);
        } finally {
            ConnectionPool.getInstance().discard(con);
        }

        return success;
    }

    /**
     * Executes the supplied SQL statement if the SQL query does not return any rows.
     * 
     * @param query
     *            which is an the select query to execute
     * @param sqlToExec
     *            is the SQL statement that must be executed if the query returns no rows
     * @return true or false to indicate whether the sqlToExec was executed
     * @throws AppException
     */
    protected boolean updateIfNoRows(String query, String sqlToExec) throws AppException {
        Connection con;
        try {
            con = ConnectionPool.getInstance().getConnection();
        } catch (SQLException e) {
            throw new AppException(StringDecoder.decode(""), e);
        }

        boolean executed = false;
        try {
            query = StringDecoder.decode("") + query + StringDecoder.decode("");
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);

            if (!rs.next()) {
                rs.close();
                stmt.executeUpdate(sqlToExec);
                executed = true;
            } else {
                rs.close();
            }

            stmt.close();
        } catch (SQLException e1) {
            throw new AppException(StringDecoder.decode("") + e1.getMessage(), e1);
        } finally {
            ConnectionPool.getInstance().discard(con);
        }

        return executed;
    }

    /**
     * Executes the supplied SQL statement if the count query on the supplied table returns zero.
     * Errors while counting or executing are logged and not rethrown.
     * 
     * @param tableName
     *            name of the table whose rows are counted
     * @param sqlToExec
     *            is the SQL statement that must be executed if the query results in zero counts
     * @return true or false to indicate whether the sqlToExec was executed
     * @throws AppException
     */
    protected boolean updateIfCountZero(String tableName, String sqlToExec) throws AppException {
        Connection con;
        try {
            con = ConnectionPool.getInstance().getConnection();
        } catch (SQLException e) {
            throw new AppException(StringDecoder.decode(""), e);
        }

        boolean executed = false;
        try {
            String query = StringDecoder.decode("") + tableName.toUpperCase() + "";
            Statement stmt = con.createStatement();
            try {
                ResultSet rs = stmt.executeQuery(query);
                rs.next();
                int count = rs.getInt(1);
                rs.close();
                stmt.close();
                if (count == 0) {
                    stmt = con.createStatement();
                    stmt.executeUpdate(sqlToExec);
                    stmt.close();
    
                    executed = true;
                }
            } catch (SQLException e) {
                Logger2.logWithLevel (40000, this, e.getMessage(), e);
            }

        } catch (SQLException e1) {
            throw new AppException(StringDecoder.decode("") + e1.getMessage(), e1);
        } finally {
            ConnectionPool.getInstance().discard(con);
        }

        return executed;
    }

    /**
     * Creates the audit table if it does not exist.
     * 
     * @throws AppException
     */
    private void createAuditTable() throws AppException {
        StringBuffer sql;
        sql = new StringBuffer(182);

        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode(""));

        updateIfNoRows(StringDecoder.decode(""), sql.toString());
    }

    /**
     * Creates the history table if it does not exist.
     * 
     * @throws AppException
     */
    private void createHistoryTable() throws AppException {
        StringBuffer sql;
        sql = new StringBuffer(263);

        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode(""));

        updateIfNoRows(StringDecoder.decode(""), sql.toString());
    }

    /**
     * Creates the settings table if it does not exist. If a column has to be added to it, the
     * table statement is run once more.
     * 
     * @throws AppException
     */
    private void createSettingsTable() throws AppException {
        StringBuffer sql = new StringBuffer(599);

        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");

        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append ("\r\n");
        sql.append (StringDecoder.decode(""));

        // Create the table if it does not exist
        updateIfNoRows(StringDecoder.decode(""), sql.toString());

        // Add the column if it does not exist
        if (alterIfQueryFails(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))) {
            updateIfNoRows(StringDecoder.decode(""), sql.toString());
        }
    }

    /**
     * Creates the session table if it does not exist.
     * 
     * @throws AppException
     */
    private void createSessionTable() throws AppException {
        StringBuffer sql;
        sql = new StringBuffer(174);

        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode(""));

        updateIfNoRows(StringDecoder.decode(""), sql.toString());
    }

    /**
     * Creates the counter table if it does not exist and inserts the default row when the table
     * is empty.
     * 
     * @throws AppException
     */
    private void createCounterTable() throws AppException {
        StringBuffer sql;

        // Create the table if it does not exist
        sql = new StringBuffer(197);
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode(""));

        updateIfNoRows(StringDecoder.decode(""), sql.toString());

        // Insert the default row if the table is empty
        updateIfCountZero(StringDecoder.decode(""), StringDecoder.decode(""));

    }

    /**
     * Creates the report table if it does not exist and adds missing columns.
     * 
     * @throws AppException
     */
    private void createReportTables() throws AppException {
        StringBuffer sql = new StringBuffer(136);
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode(""));

        // Create the table if it does not exist
        updateIfNoRows(StringDecoder.decode(""), sql.toString());

        // Add the column if it does not exist
        sql.setLength (0);
        sql.append (StringDecoder.decode(""));
        if (alterIfQueryFails(StringDecoder.decode(""), StringDecoder.decode(""), sql.toString())) {
            Logger2.log2(20000, this, StringDecoder.decode(""));
        }

        // Add the column if it does not exist
        sql.setLength (0);
        sql.append (StringDecoder.decode(""));
        if (alterIfQueryFails(StringDecoder.decode(""), StringDecoder.decode(""), sql.toString())) {
            Logger2.log2(20000, this, StringDecoder.decode(""));
        }

        // Add the column if it does not exist
        sql.setLength (0);
        sql.append (StringDecoder.decode(""));
        if (alterIfQueryFails(StringDecoder.decode(""), StringDecoder.decode(""), sql.toString())) {
            Logger2.log2(20000, this, StringDecoder.decode(""));
        }

        // Add the column if it does not exist
        sql.setLength (0);
        sql.append (StringDecoder.decode(""));
        if (alterIfQueryFails(StringDecoder.decode(""), StringDecoder.decode(""), sql.toString())) {
            Logger2.log2(20000, this, StringDecoder.decode(""));
        }
    }

    /**
     * Creates the mail table if it does not exist and adds a missing column.
     * 
     * @throws AppException
     */
    private void createMailTables() throws AppException {
        StringBuffer sql = new StringBuffer(62);
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode("")).append ("\r\n");
        sql.append (StringDecoder.decode(""));

        // Create the table if it does not exist
        updateIfNoRows(StringDecoder.decode(""), sql.toString());

        // Add the column if it does not exist
        sql.setLength (0);
        sql.append (StringDecoder.decode(""));

        if (alterIfQueryFails(StringDecoder.decode(""), StringDecoder.decode(""), sql.toString())) {
            Logger2.log2(20000, this, StringDecoder.decode(""));
        }
    }

    /**
     * Checks to see if there at least one record on the supplied query.
     * 
     * @param sql
     *            part of the query that is wrapped and executed
     * @return true/false status
     */
    public boolean hasRows(String sql) throws AppException {
        Connection con;

        try {
            con = ConnectionPool.getInstance().getConnection();
        } catch (SQLException e) {
            throw new AppException(StringDecoder.decode(""), e);
        }

        boolean status = true;
        try {
            sql = StringDecoder.decode("") + sql + StringDecoder.decode("");
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            if (!rs.next()) {
                status = false;
            }

            rs.close();
            stmt.close();
        } catch (SQLException e1) {
            throw new AppException(StringDecoder.decode("") + e1.getMessage(), e1);
        } finally {
            ConnectionPool.getInstance().discard(con);
        }

        return status;
    }

}
