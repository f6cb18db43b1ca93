package com.velronia.cache.demo;

import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class ConnectionPool
{
	/**
	 * Monitor used by borrowConnection() and validateIdle()
	 */
	protected String lock = "";  //$NON-NLS-1$

	/**
	 * Number of connections currently borrowed
	 */
	protected int activeCount = 0;

	/**
	 * URL used to connect to the database
	 */
	protected String url;

	/**
	 * Database user name
	 */
	protected String user;

	/**
	 * Database password
	 */
	protected String password;

	/**
	 * Statement that we will use to validate the connection
	 */
	protected String testQuery = ""; //$NON-NLS-1$

	/**
	 * Number of connections opened while (re)filling the pool
	 */
	protected int initialSize;

	/**
	 * Number of connections added at once when no idle connection is left
	 */
	protected int maxSize;

	/**
	 * Pool of connections, mapped to whether they are borrowed
	 */
	protected Hashtable<Connection, Boolean> inUse;

	/**
	 * Holds usage information for tracing connection leaks
	 */
	protected Hashtable<Connection, Usage> trackers;

	/**
	 * A singleton
	 */
	public static ConnectionPool instance = null;

	/**
	 * Used to debug connection usage
	 */
	protected int openCount = 0;

	/**
	 * Flag to load or not load the drivers
	 */
	protected static boolean loadDriver = true;

	/**
	 * Set once a ConnectionPool has been constructed
	 */
	private static boolean initialized = false;

	/**
	 * Time after which a borrowed connection is held too long; the reaper uses twice this value
	 */
	protected static long idleTimeoutMs = 30 * 60 * 1000;   // 30 minutes

	public void setTestQuery(String query)
	{
		this.testQuery = query;
	}

	/**
	 * Marks the connection as idle and records it as discarded
	 * @param con java.sql.Connection object to discard
	 */
	public void discard(Connection con)
	{
		for (Enumeration e = inUse.keys(); e.hasMoreElements();)
		{
			Connection c = (Connection) e.nextElement();
			if (c == con)
			{
				this.trackers.put(c, new Usage(this, Usage.STATE_DISCARDED));
				this.inUse.put(c, Boolean.FALSE);
				break;
			}
		}

		synchronized (inUse)
		{
			activeCount--;
		}
	}

	/**
	 * Returns number of connections that we have created outside the pool, used
	 * for debugging
	 */
	public int getOpenCount()
	{
		return this.openCount;
	}

	/**
	 * Fills the pool with initial connections to the database
	 */
	private void fillInitial() throws SQLException
	{
		for (int i = 0; i < initialSize; i++)
		{
			Connection con = DriverManager.getConnection(url, user, password);
			applyIsolation(con);
			inUse.put(con, Boolean.FALSE);
		}
	}

	/**
	 * Validates the idle connections by running the test query, and drops
	 * closed connections from the pool
	 */
	public void validateIdle()
	{
		Enumeration e = inUse.keys();
		int size = inUse.size();
		Logger2.record(10000, this, new StringBuilder(StringDecoder.decode("")).append(size).toString());
		if (size == 0)
			return;

		synchronized (lock)
		{
			Statement s = null;
			for ( ; e.hasMoreElements(); )
			{
				Connection con = (Connection) e.nextElement();
				try
				{
					if (con.isClosed())
					{
						trackers.remove(con);
						inUse.remove(con);
						continue;   // step fwd!
					}
				}
				catch (SQLException sqle)
				{
					Logger2.record(40000, this, sqle.getMessage());
				}

				Boolean o = (Boolean) inUse.get(con);
				if (o == Boolean.FALSE)
				{
					try
					{
						s = con.createStatement();

						Logger2.record(10000, this, new StringBuilder(StringDecoder.decode("")).append(testQuery).toString());
						s.executeQuery(testQuery);
						Logger2.record(10000, this, StringDecoder.decode(""));
						s.close();
					}
					catch (SQLException sqle)
					{
						if (s != null)
						{
							try
							{
								s.close();
							}
							catch (SQLException closeSql)
							{}
						}
						Logger2.record(30000, this, new StringBuilder(StringDecoder.decode("")).append(sqle.getMessage()).toString());
					}
				}
				s = null;
			}
		}
	}

	/**
	 * Used to remove a bad connection
	 */
	public void closeConnection(Connection con)
	{
		openCount--;
		try
		{
			con.close();
		}
		catch (SQLException sqle)
		{}
	}

	/**
	 * By default, we hold connections for 30 minutes. Use
	 * this method to change it
	 */
	public static void setIdleTimeout(int minutes)
	{
		ConnectionPool.idleTimeoutMs = minutes * 60000L;
	}

	/**
	 * Applies the configured transaction isolation to every pooled connection,
	 * stopping at the first failure
	 */
	public void closeAll()
	{
		Enumeration e = inUse.keys();
		try
		{
			while (e.hasMoreElements())
			{
				applyIsolation((Connection) e.nextElement());
			}
		}
		catch (SQLException sqle)
		{
			Logger2.record(40000, this, new StringBuilder(StringDecoder.decode("")).append(sqle.getMessage()).toString());
		}
	}

	/**
	 * Initializes the connection pool, to be called once
	 */
	public static ConnectionPool initialize(String url, String user, String password, String driver, int initialSize, int maxSize) throws SQLException, ClassNotFoundException
	{
		return initialize(url, user, password, driver, initialSize, maxSize, null);
	}

	/**
	 * Initializes the connection pool, to be called once
	 *
	 * @param testQueryLocal  Replaces the test query when not null
	 */
	public static ConnectionPool initialize(String url, String user, String password, String driver, int initialSize, int maxSize, String testQueryLocal) throws SQLException, ClassNotFoundException
	{
		if (instance == null)
		{
			instance = new ConnectionPool(url, user, password, driver, initialSize, maxSize);
			if (testQueryLocal != null)
				instance.setTestQuery(testQueryLocal);
		}
		return instance;
	}

	/**
	 * Returns a single instance to this class
	 */
	public static ConnectionPool getInstance()
	{
		return instance;
	}

	/**
	 * Whether a ConnectionPool has been constructed
	 */
	public static boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Sometimes we need to know how many connections we have <i>out there</i>
	 */
	public int getTotalCount()
	{
		return inUse.size();
	}

	/**
	 * Creates the connection pool
	 */
	protected ConnectionPool(String url, String user, String password, String driver, int initialSize, int maxSize) throws SQLException, ClassNotFoundException
	{
		if (loadDriver)
			Class.forName(driver);
		this.url = url;
		this.user = user;
		this.password = password;
		this.maxSize = maxSize;
		this.initialSize = initialSize;
		inUse = new Hashtable<Connection, Boolean>(51);
		trackers = new Hashtable<Connection, Usage>(51);
		fillInitial();
		startReaper();
		initialized = true;
	}

	/**
	 * Get total number of connections that are currently issued by the application
	 */
	public int getInUseCount()
	{
		int u = 0;
		for (Iterator i = inUse.values().iterator(); i.hasNext();)
		{
			Boolean o = (Boolean) i.next();

			if (o.booleanValue())
			{
				u++;
			}
		}
		return u;
	}

	private void applyIsolation(Connection con) throws SQLException
	{
		String isol = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		if (isol.equals(""))
		{
			con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			return;
		}

		if (isol.equals(""))
		{
			con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			return;
		}

		if (isol.equals(StringDecoder.decode("")))
		{
			con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			return;
		}

		if (isol.equals(StringDecoder.decode("")))
		{
			con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			return;
		}

	}

	/**
	 * Opens a connection outside the pool and counts it in openCount
	 */
	public Connection openUnpooledConnection() throws SQLException
	{
		openCount++;
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * Get a connection to the database
	 */
	public Connection getConnection() throws SQLException
	{
		return borrowConnection(null);
	}

	/**
	 * Run the Reaper
	 */
	protected void startReaper()
	{
		Runnable r = new Reaper(this);
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Get a connection to the database
	 * @param owner Optional caller name or code. Stored with the connection and presented later
	 * in case we have to forcefully reap the connection.
	 */
	public Connection borrowConnection(String owner) throws SQLException
	{
		Enumeration e = inUse.keys();
		int size = inUse.size();
		Logger2.record(10000, this, new StringBuilder(StringDecoder.decode("")).append(size).toString());

		synchronized (lock)
		{
			while (e.hasMoreElements())
			{
				Connection con = (Connection) e.nextElement();
				Boolean o = (Boolean) inUse.get(con);

				if (o != Boolean.FALSE)
				{
					continue;
				}

				Statement s = null;
				try
				{
					s = con.createStatement();

					Logger2.record(10000, this, new StringBuilder(StringDecoder.decode("")).append(testQuery).toString());
					s.executeQuery(testQuery);
					Logger2.record(10000, this, StringDecoder.decode(""));
					s.close();
				}
				catch (Exception sqle)
				{
					if (s != null)
						s.close();

					// Delete this entry, it is a bad connection, and open a fresh one instead
					trackers.remove(con);
					inUse.remove(con);
					con = DriverManager.getConnection(this.url, this.user, this.password);
					Logger2.record(30000, this, new StringBuilder(StringDecoder.decode("")).append(sqle.getMessage()).toString());
				}

				inUse.put(con, Boolean.TRUE);
				this.trackers.put(con, new Usage(this, Usage.STATE_BORROWED, owner));
				activeCount++;

				return con;
			}
		}

		// Since there isn't any vacant connection, add maxSize idle connections and try again
		for (int in = 0; in < maxSize; in++)
		{
			Connection con = DriverManager.getConnection(url, user, password);
			applyIsolation(con);
			inUse.put(con, Boolean.FALSE);
		}

		return getConnection();
	}

	/**
	 * Ping any IDLE connections
	 */
	public void pingIdle() throws SQLException
	{
		Statement s = null;
		Connection con;
		Boolean o;
		Enumeration e = this.inUse.keys();
		synchronized (this.inUse)
		{
			for ( ; e.hasMoreElements(); )
			{
				con = (Connection) e.nextElement();
				o = (Boolean) inUse.get(con);

				if (o != Boolean.FALSE)
				{
					continue;
				}
				else
				{
					try
					{
						s = con.createStatement();
						s.executeQuery(testQuery);
						s.close();
					}
					catch (SQLException sqle)
					{
						if (s != null)
							s.close();

						con = DriverManager.getConnection(url, user, password);
						Logger2.record(30000, this, new StringBuilder(StringDecoder.decode("")).append(sqle.getMessage()).toString());
					}
					s = null;
				}
			}
		}
	}

	/**
	 * Close idle connections proactively; refills the pool when none is left
	 */
	public void closeIdle()
	{
		Connection con;
		Boolean o;

		synchronized (this.inUse)
		{
			for (Enumeration e = inUse.keys(); e.hasMoreElements();)
			{
				con = (Connection) e.nextElement();
				o = (Boolean) inUse.get(con);

				if (o != Boolean.FALSE)
				{
					continue;
				}
				else
				{
					try
					{
						Object o2 = inUse.remove(con);
						if (o2 == null)
						{
							Logger2.record(30000, this, StringDecoder.decode(""));
						}
						this.trackers.remove(con);
						con.close();
					}
					catch (SQLException sqle)
					{
						Logger2.record(40000, this, sqle.getMessage());
					}
				}
			}

			Logger2.record(20000, this, new StringBuilder(StringDecoder.decode("")).append(this.inUse.size()).toString());
			if (this.inUse.size() == 0)
			{

				// No connection is left in the pool, open the initial ones again
				try
				{
					Logger2.record(20000, this, StringDecoder.decode(""));
					fillInitial();
				}
				catch (SQLException sqle)
				{
					Logger2.record(40000, this, sqle.getMessage());
				}

			}
		}
	}
}
