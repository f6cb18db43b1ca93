package com.velronia.sradef.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This is a generic SQL record for tables containing typical id, sequence, code and description.
 */
public class SqlRecord extends TrackedRecord2
{

	protected String	updateSql;
	protected String	deleteSql;
	protected String	loadSql		= null;

	protected boolean	closed, loaded;

	protected String	insertWithIdSql	= null;
	protected Connection connection;

	/**
	 * Default constructor. Without a connection the record stays closed.
	 */
	public SqlRecord()
	{
		super();
		updateSql = null;
		deleteSql = null;
		connection = null;
		closed = true;
		modified = false;
		loaded = false;
	}

	/**
	 * Overloaded constructor. Assigns the connection object.
	 * 
	 * @param connection The connection to be used for the SQL statements.
	 */
	public SqlRecord(Connection connection)
	{
		super();
		updateSql = null;
		deleteSql = null;
		this.connection = connection;
		closed = false;
		modified = false;
		loaded = false;
	}

	protected String buildInsertSql()
	{
		StringBuffer sbSQL = new StringBuffer(512);

		sbSQL.append(unnamed.L.m(""));
		sbSQL.append(unnamed.L.m(""));
		sbSQL.append(unnamed.L.m(""));

		return sbSQL.toString();
	}

	protected String buildUpdateSql()
	{
		StringBuffer sbSQL = new StringBuffer(512);
		sbSQL.append(unnamed.L.m(""));
		sbSQL.append(unnamed.L.m(""));
		sbSQL.append(unnamed.L.m(""));

		return sbSQL.toString();
	}

	protected String buildDeleteSql()
	{
		StringBuffer sbSQL = new StringBuffer(512);
		sbSQL.append(unnamed.L.m(""));
		sbSQL.append(unnamed.L.m(""));
		return sbSQL.toString();
	}

	protected String buildLoadSql()
	{
		StringBuffer sbSQL = new StringBuffer(512);
		sbSQL.append(unnamed.L.m(""));
		sbSQL.append(unnamed.L.m(""));
		sbSQL.append(unnamed.L.m(""));
		return sbSQL.toString();
	}

	/**
	 * Fill this object with the data from the ResultSet object.
	 * 
	 * @param rs The ResultSet obtained after querying the database.
	 * @throws SQLException
	 */
	public void fillFromResultSet(ResultSet rs) throws SQLException
	{
		limit = new Integer( rs.getInt( unnamed.L.m("") ));
		position = limit;
		sequence = new Integer( rs.getInt( unnamed.L.m("") ) );
		code = rs.getString( unnamed.L.m("") );
		description = rs.getString( unnamed.L.m("") );
	}

	/**
	 * Insert the settings and fetch the ID.
	 * 
	 * @return True if the SQL was sent without an error.
	 * @throws SQLException
	 */
	public boolean insertAndFetchId() throws SQLException
	{
		if ( closed )
			return false; // Already closed

		PreparedStatement pstmt = null;

		if (connection == null)
			return false; // There is no connection for SQL

		try
		{
			// Set auto commit mode to FALSE
			connection.setAutoCommit(false);

			// Perform the insert
			if (insertWithIdSql == null ) // Then we build the SQL
			{
				insertWithIdSql = buildInsertSql();
			}

			pstmt = connection.prepareStatement( insertWithIdSql );

			if (sequence == null )
				pstmt.setNull( 1, java.sql.Types.INTEGER );
			else
				pstmt.setInt( 1, sequence.intValue() );
			if (code == null )
				pstmt.setNull( 2, java.sql.Types.VARCHAR );
			else
				pstmt.setString( 2, code );
			if (description == null )
				pstmt.setNull( 3, java.sql.Types.VARCHAR );
			else
				pstmt.setString( 3, description );

			pstmt.executeUpdate();
			pstmt.close();

			loaded = true;
			modified = false;

			// Now fetch the ID
			String sql;
			Statement st;

			sql = unnamed.L.m("");

			st = connection.createStatement();
			ResultSet rs = st.executeQuery( sql );
			if  (rs.next() ) // Returns false if the table is empty
			{
				limit = new Integer( rs.getInt(1) );
			}
			rs.close();
			st.close();

			position = limit;

			connection.commit();
			connection.setAutoCommit(true);

		}
		catch ( SQLException ex )
		{
			connection.rollback();
			connection.setAutoCommit(true);
			throw ex;
		}
		finally
		{
			try
			{
				if (pstmt != null)
					pstmt.close();
			}
			catch ( SQLException ex )
			{
				// Do nothing
			}
		}

		return true;
	}
	
	/**
	 * Create a record using the supplied data and fetch the ID from the SQL server.
	 * 
	 * @return True if the SQL was sent without an error.
	 */
	public boolean create( Integer sequence, String code, String description) throws SQLException
	{
		this.sequence = sequence;
		this.code = code;
		this.description = description;
		
		return insertAndFetchId();
	}

	/**
	 * Load the record with the given id.
	 * 
	 * @param id the id of the record to load
	 * @return True if a record was found.
	 * @throws SQLException
	 */
	public boolean loadById( Integer id ) throws SQLException
	{
		if ( closed )
			return false; // Already closed

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		boolean ret = false;

		if (connection == null)
			return false; // There is no connection for SQL

		if (loadSql == null ) // Then we build the SQL
			loadSql = buildLoadSql();

		try
		{
			pstmt = connection.prepareStatement( loadSql );

			if (id == null )
				pstmt.setNull( 1, java.sql.Types.INTEGER );
			else
				pstmt.setInt( 1, id );
			
			rs = pstmt.executeQuery();
			if ( rs.next() )
			{
				fillFromResultSet( rs );
				ret = true;
			}
		}
		catch (SQLException ex )
		{
			loaded = false;
			modified = false;
			throw ex;
		}
		finally
		{
			try
			{
				if ( rs != null ) rs.close();
				if ( pstmt != null ) pstmt.close();

			}
			catch ( SQLException ex )
			{
				// Do nothing
			}
		}

		loaded = true;
		modified = false;

		return ret;
	}

	public boolean update() throws SQLException
	{
		if ( closed )
			return false; // Already closed

		PreparedStatement pstmt = null;

		if (connection == null)
			return false; // There is no connection for SQL

		// Now perform the update since we have the id
		if ( updateSql == null )
		{
			updateSql = buildUpdateSql();
		}

		try
		{
			pstmt = connection.prepareStatement( updateSql );

			if (sequence == null )
				pstmt.setNull( 1, java.sql.Types.INTEGER );
			else
				pstmt.setInt( 1, sequence.intValue() );

			if (code == null )
				pstmt.setNull( 2, java.sql.Types.VARCHAR );
			else
				pstmt.setString( 2, code );

			if (description == null )
				pstmt.setNull( 3, java.sql.Types.VARCHAR );
			else
				pstmt.setString( 3, description );

			if (limit== null )
				pstmt.setNull( 4, java.sql.Types.INTEGER ); // @ID
			else
				pstmt.setInt( 4, position.intValue() );

			
			pstmt.executeUpdate();
			pstmt.close();

		}
		catch ( SQLException ex )
		{
			throw ex;
		}
		finally
		{
			try
			{
				if (pstmt != null )
					pstmt.close();
			}
			catch (SQLException ex )
			{
				// Do nothing
			}
		}

		position = limit;
		
		loaded = true;
		modified = false;

		return true;
	}

	public boolean delete() throws SQLException
	{
		if ( closed )
			return false; // Already closed

		PreparedStatement pstmt = null;
		
		if (connection == null)
			return false; // There is no connection for SQL

		if ( deleteSql == null )
		{
			deleteSql = buildDeleteSql();
		}

		try
		{
			pstmt = connection.prepareStatement( deleteSql );

			if (limit== null )
				pstmt.setNull( 1, java.sql.Types.INTEGER );
			else
				pstmt.setInt( 1, limit.intValue() );

			pstmt.executeUpdate();
			pstmt.close();

		}
		catch ( SQLException ex )
		{
			throw ex;
		}
		finally
		{
			try
			{
				if (pstmt != null )
					pstmt.close();
			}
			catch ( SQLException ex )
			{
				// Do nothing
			}
		}
		
		loaded = false;

		return true;
	}

	@Override
	public boolean isModified()
	{
		return modified;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

}
