/*
 * Maps one database row, whose columns are held in fields inherited from ConfigRecord, to and from
 * SQL through a Connection. The load, insert, update and delete methods build their statement text
 * on first use, cache it in a field, bind the record's fields as parameters and run it. Each of
 * them returns false without touching the database when the record is closed or has no connection.
 * The persisted and changed flags record whether the row is known to exist and whether fields were
 * edited. The order field mirrors size and is copied from it again after load, insert and update.
 */
package com.velronia.sradef.records;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import unnamed.StringDecoder;

public class DatabaseRecord extends ConfigRecord
{

	/**
	 * Becomes true after a successful load, insert or update, and false after delete or a failed
	 * load; isPersisted returns it.
	 */
	protected boolean	persisted;
	/**
	 * Filled by update() from buildUpdateSql on its first call and reused on later calls.
	 */
	protected String	insertSql;

	/**
	 * Filled by load() from buildSelectSql on first use.
	 */
	protected String	selectSql	= null;

	/**
	 * Filled by delete() from buildDeleteSql on first use.
	 */
	protected String	deleteSql;
	/**
	 * Filled by insert() from buildInsertSql on first use.
	 */
	protected String	updateSql	= null;
	/**
	 * While true, every database method returns false at once; the no-argument constructor sets
	 * it.
	 */
	protected boolean	closed;
	protected Connection	connection;

	/**
	 * Reads the row the cursor is already on, so the caller must have called next() first, as load
	 * does. Columns are looked up by decoded names. JDBC getInt returns 0 for SQL NULL, so null
	 * integer columns arrive as 0, not null.
	 */
	public void fillFromResultSet(ResultSet rs) throws SQLException
	{
		// pull fields one by one
		super.size = new Integer(rs.getInt(StringDecoder.decode("")));
		super.order = super.size; // working copy, used in update process
		super.name = rs.getString(StringDecoder.decode(""));
		super.weight = new Integer(rs.getInt(StringDecoder.decode("")));
		super.description = rs.getString(StringDecoder.decode(""));
		super.depth = new Integer(rs.getInt(StringDecoder.decode("")));
		super.kind = rs.getString(StringDecoder.decode(""));
		super.label = rs.getString(StringDecoder.decode(""));
	}

	/**
	 * Set the values for the new entries and insert them into database.
	 * 
	 * @return returns <b>true</b> if the insert did appear to succeed
	 */
	public boolean setValuesAndInsert(String name, Integer weight, String description, Integer depth, String type,
			String label) throws SQLException
	{
		// The key field size is not set here; insert() fills it from the generated identity.
		this.name = name;
		this.weight = weight;
		this.description = description;
		this.depth = depth;
		this.kind = type;
		this.label = label;

		// The fields above stay overwritten even when insert returns false because the record is
		// closed or has no connection.
		return insert();
	}

	/**
	 * The statement has one parameter, which delete() binds to size; 512 is only the buffer's
	 * starting capacity.
	 */
	protected String buildDeleteSql()
	{
		StringBuffer temp = new StringBuffer(512);
		temp.append(StringDecoder.decode(""));
		temp.append(StringDecoder.decode(""));

		return temp.toString();
	}

	@Override
	public boolean isChanged()
	{
		return changed;
	}

	/**
	 * The statement has seven parameters: the six data fields first, then the key.
	 */
	protected String buildUpdateSql()
	{
		StringBuffer temp = new StringBuffer(512);
		temp.append(StringDecoder.decode(""));
		temp.append(StringDecoder.decode(""));
		temp.append(StringDecoder.decode(""));

		return temp.toString();
	}

	/**
	 * Binds the six data fields to parameters 1 to 6 and the key to 7, then executes. An
	 * SQLException is rethrown with the flags unchanged.
	 */
	public boolean update() throws SQLException
	{
		if (closed)
			return false;
		if (connection == null)
			return false;
		PreparedStatement statement = null;

		if (insertSql == null)
		{
			insertSql = buildUpdateSql();
		}

		try
		{
			statement = connection.prepareStatement(insertSql);

			// Each field binds SQL NULL of the matching type when null, otherwise its value. The
			// positions 1 to 6 must match the placeholders in the built text.
			if (name == null)
			{
				statement.setNull(1, Types.VARCHAR);
			}
			else
			{
				statement.setString(1, name);
			}

			if (weight == null)
			{
				statement.setNull(2, Types.INTEGER);
			}
			else
			{
				statement.setInt(2, weight.intValue());
			}

			if (description == null)
			{
				statement.setNull(3, Types.VARCHAR);
			}
			else
			{
				statement.setString(3, description);
			}

			if (depth == null)
			{
				statement.setNull(4, Types.INTEGER);
			}
			else
			{
				statement.setInt(4, depth.intValue());
			}

			if (kind == null)
			{
				statement.setNull(5, Types.VARCHAR);
			}
			else
			{
				statement.setString(5, kind);
			}

			if (label == null)
			{
				statement.setNull(6, Types.VARCHAR);
			}
			else
			{
				statement.setString(6, label);
			}

			if (size == null)
			{
				statement.setNull(7, Types.INTEGER);
			}
			else
			{
				// Parameter 7 takes its value from order.
				statement.setInt(7, order.intValue());
			}

			// The affected row count is not checked, so a statement that matches no row still ends
			// in a true result.
			statement.executeUpdate();

			statement.close();

		}
		catch (SQLException ex)
		{
			throw ex;
		}
		finally
		{
			// This also runs after the normal close above; under JDBC a second close has no
			// effect. Errors from closing are swallowed so they cannot hide an exception already
			// being thrown.
			try
			{
				if (statement != null)
					statement.close();
			}
			catch (SQLException localSQLException1)
			{}
		}

		// Brings the working copy back in line with the key after a successful write.
		super.order = super.size;

		persisted = true;
		changed = false;
		return true;
	}

	/**
	 * Delete a record from the table.
	 * 
	 * @return Returns <b>true</b> if the delete does not seem to throw exceptions
	 *         on the database
	 */
	public boolean delete() throws SQLException
	{
		// Like the other operations, this returns false without any database call when the record
		// is closed or has no connection.
		if (closed)
			return false;
		if (connection == null)
			return false;
		PreparedStatement statement = null;

		if (deleteSql == null)
		{
			deleteSql = buildDeleteSql();
		}

		try
		{
			statement = connection.prepareStatement(deleteSql);

			if (this.size == null)
			{
				statement.setNull(1, Types.INTEGER);
			}
			else
			{
				statement.setInt(1, this.size.intValue());
			}

			statement.executeUpdate();

			statement.close();

			// Cleared only if the statement ran without an exception; changed is left as it was.
			persisted = false;
		}
		catch (SQLException ex)
		{
			throw ex;
		}
		finally
		{
			try
			{
				if (statement != null)
					statement.close();
			}
			catch (SQLException localSQLException1)
			{}
		}

		return true;

	}

	/**
	 * The statement has a single parameter, the key, which load() binds.
	 */
	protected String buildSelectSql()
	{
		StringBuffer temp = new StringBuffer(512);
		temp
				.append(StringDecoder.decode(""));
		temp.append(StringDecoder.decode(""));
		temp.append(StringDecoder.decode(""));

		return temp.toString();
	}

	/**
	 * The statement has six parameters and no key, because insert() reads the key back from the
	 * identity query.
	 */
	protected String buildInsertSql()
	{
		StringBuffer temp = new StringBuffer(512);
		temp.append(StringDecoder.decode(""));
		temp.append(StringDecoder.decode(""));
		temp.append(StringDecoder.decode(""));

		return temp.toString();
	}

	/**
	 * Load specified item
	 * 
	 * @param size value of primary key
	 * @return true if the entry is loaded properly
	 * @throws SQLException 
	 */
	public boolean load(Integer size) throws SQLException
	{
		if (closed)
			return false;
		if (connection == null)
			return false; // TODO: Add exception
		PreparedStatement statement = null;
		ResultSet rsItems = null;

		if (selectSql == null)
		{
			selectSql = buildSelectSql();
		}

		// Stays false when the query returns no row, and load then returns false.
		boolean found = false;
		try
		{
			statement = connection.prepareStatement(selectSql);
			if (size == null)
			{
				statement.setNull(1, Types.INTEGER);
			}
			else
			{
				statement.setInt(1, size.intValue());
			}

			rsItems = statement.executeQuery();

			// should exit loop after only one time, or there is a programming error
			while (rsItems.next())
			{
				fillFromResultSet(rsItems);
				found = true;
				// Only the first row is read, even if the query returns more.
				break;
			}

		}
		catch (SQLException ex)
		{
			// Both flags are cleared before the exception propagates.
			persisted = false;
			changed = false;
			throw ex;
		}
		finally
		{
			try
			{
				if (rsItems != null)
					rsItems.close();
				if (statement != null)
					statement.close();
			}
			catch (SQLException localSQLException1)
			{}
		}

		persisted = true;
		changed = false;

		return found;
	}

	/**
	 * The result is open and can use the database methods with the given connection.
	 */
	public DatabaseRecord(Connection connection)
	{
		insertSql = null;
		deleteSql = null;
		this.connection = connection;
		closed = false;
		changed = false;
		persisted = false;
	}

	/**
	 * The result is closed and has no connection, so every database method on it returns false.
	 */
	public DatabaseRecord()
	{
		insertSql = null;
		deleteSql = null;
		this.connection = null;
		closed = true;
		changed = false;
		persisted = false;
	}

	public boolean isPersisted()
	{
		return persisted;
	}

	/**
	 * Insert and obtain the new id just generated
	 */
	public boolean insert() throws SQLException
	{
		if (closed)
			return false;
		if (connection == null)
			return false; // TODO: Add exception
		PreparedStatement statement = null;

		try
		{
			// With autocommit off, the insert and the identity query form one transaction. It is
			// committed at the end or rolled back on any SQLException, and autocommit is switched
			// back on in both cases.
			connection.setAutoCommit(false);

			if (updateSql == null)
			{
				updateSql = buildInsertSql();
			}

			statement = connection.prepareStatement(updateSql);
			if (name == null)
			{
				statement.setNull(1, Types.VARCHAR);
			}
			else
			{
				statement.setString(1, name);
			}

			if (weight == null)
			{
				statement.setNull(2, Types.INTEGER);
			}
			else
			{
				statement.setInt(2, weight.intValue());
			}

			if (description == null)
			{
				statement.setNull(3, Types.VARCHAR);
			}
			else
			{
				statement.setString(3, description);
			}

			if (depth == null)
			{
				statement.setNull(4, Types.INTEGER);
			}
			else
			{
				statement.setInt(4, depth.intValue());
			}

			if (kind == null)
			{
				statement.setNull(5, Types.VARCHAR);
			}
			else
			{
				statement.setString(5, kind);
			}

			if (label == null)
			{
				statement.setNull(6, Types.VARCHAR);
			}
			else
			{
				statement.setString(6, label);
			}

			statement.executeUpdate();

			statement.close();

			persisted = true;
			changed = false;

			// The identity query takes no parameters, so it runs on a plain Statement.
			String selectIdentity = StringDecoder.decode("");

			// no pre-parametrization required
			Statement selectIdentityStatement = null;
			selectIdentityStatement = connection.createStatement();
			ResultSet rsItems = selectIdentityStatement.executeQuery(selectIdentity);
			// If the query returns no row, size keeps its earlier value.
			if (rsItems.next())
			{
				size = new Integer(rsItems.getInt(1));
			}
			rsItems.close();
			selectIdentityStatement.close();

			// keep the working copy in sync with the new id
			super.order = super.size;

			connection.commit();
			connection.setAutoCommit(true);

		}
		catch (SQLException ex)
		{
			connection.rollback();
			connection.setAutoCommit(true);
			throw ex;
		}
		finally
		{
			try
			{
				if (statement != null)
					statement.close();
			}
			catch (SQLException localSQLException)
			{}
		}

		return true;
	}
}
