package com.velronia.sradef.records;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import unnamed.StringDecoder;

public class DatabaseRecord2 extends BaseRecord {
    protected String insertSql;
    protected String selectSql = null;
    protected String updateSql;
    protected boolean detached;
    protected Connection connection;
    protected String deleteSql;
    protected boolean persisted;

    public boolean delete() throws SQLException {
        if (detached) {
            return false;
        }

        PreparedStatement statement = null;

        // Check if the connection is valid
        if (connection == null) {
            return false;
        }

        // Prepare the SQL statement if necessary
        if (deleteSql == null) {
            deleteSql = buildDeleteSql();
        }

        try {
            // Prepare the statement
            statement = connection.prepareStatement(deleteSql);

            // Assign values to the parameters and execute the statement
            if (this.recordId == null) {
                statement.setNull(1, 4);
            } else {
                statement.setInt(1, this.recordId);
            }
            statement.executeUpdate();

            // Close the statement now
            statement.close();

            // Set the flags
            persisted = false;

            // Return the result
            return true;
        } // try ends
        catch (SQLException e) {
            throw e;
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ignore) {
            }
        }
    }

    public boolean create(Integer groupId, String name, String description) throws SQLException {
        // Insert the input the fields
        this.groupId = groupId;
        this.name = name;
        this.description = description;

        // Execute the auto constructed insert SQL
        return insert();
    }

    protected String buildDeleteSql() {
        StringBuffer sql = new StringBuffer(512);
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        return sql.toString();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public DatabaseRecord2() {
        insertSql = null;
        updateSql = null;
        deleteSql = null;
        connection = null;
        detached = true;
        dirty = false;
        persisted = false;
    }

    public DatabaseRecord2(Connection connection) {
        insertSql = null;
        updateSql = null;
        deleteSql = null;
        this.connection = connection;
        detached = false;
        dirty = false;
        persisted = false;
    }

    protected String buildUpdateSql() {
        StringBuffer sql = new StringBuffer(512);
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        return sql.toString();
    }

    public void fillFrom(ResultSet resultSet) throws SQLException {
        recordId = new Integer(resultSet.getInt(StringDecoder.decode("")));
        keyValue = recordId;
        groupId = new Integer(resultSet.getInt(StringDecoder.decode("")));
        name = resultSet.getString(StringDecoder.decode(""));
        description = resultSet.getString(StringDecoder.decode(""));
    }

    protected String buildInsertSql() {
        StringBuffer sql = new StringBuffer(512);
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        return sql.toString();
    }

    public boolean insert() throws SQLException {
        if (detached) {
            return false;
        }

        PreparedStatement statement = null;

        // Check if the connection is valid
        if (connection == null) {
            return false;
        }

        try {
            // Start a transaction
            connection.setAutoCommit(false);

            // Prepare the SQL statement if necessary
            if (insertSql == null) {
                insertSql = buildInsertSql();
            }

            // Prepare the statement
            statement = connection.prepareStatement(insertSql);

            // Assign values to the parameters and execute the statement
            if (this.groupId == null) {
                statement.setNull(1, 4);
            } else {
                statement.setInt(1, this.groupId);
            }

            if (this.name == null) {
                statement.setNull(2, 12);
            } else {
                statement.setString(2, this.name);
            }

            if (this.description == null) {
                statement.setNull(3, 12);
            } else {
                statement.setString(3, this.description);
            }
            statement.executeUpdate();

            // Close the statement now
            statement.close();

            // Set the flags
            persisted = true;
            dirty = false;

            // Read back the key the database generated for the new row
            String identityQuery = StringDecoder.decode("");
            Statement selectStatement = connection.createStatement();
            ResultSet rs = selectStatement.executeQuery(identityQuery);
            if (rs.next()) {
                recordId = new Integer(rs.getInt(1));
            }
            rs.close();
            selectStatement.close();
            keyValue = recordId;

            // Commit the connection now
            connection.commit();
            connection.setAutoCommit(true);

            // Return the result
            return true;
        } catch (SQLException e) {
            // Roll back the transaction
            connection.rollback();
            connection.setAutoCommit(true);
            throw e;
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ignore) {
            }
        }
    }

    public boolean load(Integer keyValue) throws SQLException {
        if (detached) {
            return false;
        }

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        boolean found = false;

        // Check if the connection is valid
        if (connection == null) {
            return false;
        }

        // Prepare the SQL statement if necessary
        if (selectSql == null) {
            selectSql = buildSelectSql();
        }

        try {
            // Prepare the statement
            statement = connection.prepareStatement(selectSql);

            // Assign values to the parameters and execute the statement
            if (keyValue == null) {
                statement.setNull(1, 4);
            } else {
                statement.setInt(1, keyValue);
            }

            // Fill this record from the first row, if any
            if ((resultSet = statement.executeQuery()).next()) {
                fillFrom(resultSet);
                found = true;
            }

        } // try ends
        catch (SQLException e) {
            persisted = false;
            dirty = false;
            throw e;
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ignore) {
            }
        }

        persisted = true;
        dirty = false;

        // Return the status
        return found;
    }

    protected String buildSelectSql() {
        StringBuffer sql = new StringBuffer(512);
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        sql.append(StringDecoder.decode(""));
        return sql.toString();
    }

    public boolean update() throws SQLException {
        if (detached) {
            return false;
        }

        PreparedStatement statement = null;

        // Check if the connection is valid
        if (connection == null) {
            return false;
        }

        // Prepare the SQL statement if necessary
        if (updateSql == null) {
            updateSql = buildUpdateSql();
        }

        try {
            // Prepare the statement
            statement = connection.prepareStatement(updateSql);

            // Assign values to the parameters and execute the statement
            if (this.groupId == null) {
                statement.setNull(1, 4);
            } else {
                statement.setInt(1, this.groupId);
            }

            if (this.name == null) {
                statement.setNull(2, 12);
            } else {
                statement.setString(2, this.name);
            }

            if (this.description == null) {
                statement.setNull(3, 12);
            } else {
                statement.setString(3, this.description);
            }

            if (this.recordId == null) {
                statement.setNull(4, 4);
            } else {
                statement.setInt(4, keyValue);
            }
            statement.executeUpdate();

            // Close the statement now
            statement.close();
        } // try ends
        catch (SQLException e) {
            throw e;
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ignore) {
            }
        }

        // Update internally memorized keyValue to accommodate the change in keys
        keyValue = recordId;
        persisted = true;
        dirty = false;
        return true;
    }
}
