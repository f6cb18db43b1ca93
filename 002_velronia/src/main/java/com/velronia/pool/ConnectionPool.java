package com.velronia.pool;

import com.velronia.perflog.PerfLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This is a simple implementation of a database connection pool. A single
 * shared instance is created through <code>getOrCreate</code>.
 *
 */
public class ConnectionPool {

	protected static long idleTimeout = 30 * 60 * 1000; // 30 minutes to milliseconds

	public static ConnectionPool instance = null;
	private static boolean ready = false;

	protected String URL;
	protected String user;
	protected String password;
	protected static boolean loadDriver = true;
	protected Hashtable<Connection,Boolean> busy;
	protected Hashtable<Connection,Lease> leases;
	protected int initialSize; // initial size of the pool
	protected int maxSize2; // number of connections added when no idle connection is left
	protected int activeCount = 0; // number of active connections issued by the pool
	protected int createdCount = 0; // connections created by borrow() and not yet closed by closeConnection()
	protected String lock = ""; // object for locking the pool
	protected String testQuery = "";

	/**
	 * Return the shared ConnectionPool instance.
	 * @return the shared ConnectionPool instance, or null if none has been created yet.
	 */
	public static ConnectionPool getInstance() {
		return instance;
	}

	/**
	 * Re-apply isolation level to ALL the connections, whether they are
	 * busy or not.
	 */
	public void reapplyIsolation() {
		Enumeration<Connection> e = (Enumeration<Connection>) busy.keys();
		try {
			while (e.hasMoreElements())
				setIsolationFromProperty(e.nextElement());
		} catch (SQLException ex) {
			PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + ex.getMessage());
		}
	}

	/**
	 * This method goes through the pool and closes connections that are not
	 * in use. Connections that are actively being used are left out. <p>
	 *
	 * This method is synchronized on busy for the duration of the entire
	 * operation. If the pool ends up empty, it is filled again. <p>
	 *
	 * <b>Important Note:</b> This method closes connections without checking whether
	 * they are corrupt or not.
	 */

	public void closeIdleConnections() {
		Connection con = null;
		synchronized (busy) {
			Enumeration<Connection> e = (Enumeration<Connection>) busy.keys();
			while (e.hasMoreElements()) {
				con = e.nextElement();
				Boolean b = (Boolean) busy.get(con);
				if (b == Boolean.FALSE) {
					try {
						if (busy.remove(con) == null)
							PerfLog.logAt(30000, this, unnamed.StringDecoder.decode(""));
						leases.remove(con);
						con.close();
					} catch (SQLException ex) {
						PerfLog.logAt(40000, this, ex.getMessage());
					}
				}
			}
			PerfLog.logAt(20000, this, unnamed.StringDecoder.decode("") + busy.size());
			if (busy.size() == 0) // in case it ends up being zero
				try {
					PerfLog.logAt(20000, this, unnamed.StringDecoder.decode(""));
					fillPool();
				} catch (SQLException ex) {
					PerfLog.logAt(40000, this, ex.getMessage());
				}

		}
	}

	/**
	 * Set the idle connections timeout. This parameter is used by the leak-checker to decide when
	 * to reclaim a leaked connection.
	 * @param minutes minutes to wait before considering an unreturned connection as a "leak".
	 */
	public static void setIdleTimeoutMinutes(int minutes) {
		idleTimeout = minutes * 60000L; // minutes to milliseconds
	}

	/**
	 * Returns true once a connection pool has been constructed, false otherwise.
	 * @return true once a connection pool has been constructed, false otherwise.
	 */
	public static boolean createObject() {
		return ready;
	}

	/**
	 * Create connection bypassing the pool.
	 * @return Connection
	 * @throws SQLException
	 */
	 public Connection borrow() throws SQLException {
		 createdCount ++;
		 return DriverManager.getConnection(URL, user, password);
	 }

	/**
	 * Set the query that is run to test a connection before it is handed out.
	 * @param query query to use to test the connection.
	 */
	public void setTestQuery(String query) {
		this.testQuery = query;
	}

	/**
	 * Entries in the pool that are currently in use.
	 * @return entries in the pool that are currently in use
	 */
	public int getMaxSize() {
		int cnt = 0;
		for (Iterator i = busy.values ().iterator(); i.hasNext(); )
			if (((Boolean) i.next()).booleanValue())
				cnt++;
		return cnt;
	}

	/**
	 * Validate connections in the pool to make sure they are still good. Closed connections
	 * are dropped from the pool, and the test query is run on each non-busy connection.
	 */

	public void validateConnections() {

		Connection con = null;
		Enumeration<Connection> e = (Enumeration<Connection>) busy.keys();
		int poolSize = busy.size();
		PerfLog.logAt(10000, this, unnamed.StringDecoder.decode("") + poolSize);
		if (poolSize == 0)
			return;

		synchronized (lock) {
			while (e.hasMoreElements()) {

				con = e.nextElement();

				try {
					if (con.isClosed()) { // check if it is closed
						leases.remove(con);
						busy.remove(con);
						continue;
					}
				} catch (SQLException ex) {
					PerfLog.logAt(40000, this, ex.getMessage());
				}

				Boolean b = (Boolean) busy.get(con);
				if (b == Boolean.FALSE) { // check only connections that are not in use. If it is busy, don't even mess with it
					Statement statement = null;
					try {
						statement = con.createStatement();
						PerfLog.logAt(10000, this, unnamed.StringDecoder.decode("") + testQuery);
						statement.executeQuery(testQuery); // run the test query
						PerfLog.logAt(10000, this, unnamed.StringDecoder.decode(""));
						statement.close();
						// everything is good if we get here
					} catch (SQLException ex) {
						try {
							if (statement != null)
								statement.close();
						} catch (SQLException ex2) {
							// mute it
						}
						PerfLog.logAt(30000, this, unnamed.StringDecoder.decode("") + ex.getMessage());
						continue;
					}
				}
			} // while more connections to process
		} // synchronized
	}

	/**
	 * Run <code>testQuery</code> on all idle connections. When a test fails, a new
	 * connection is opened and the failure is logged. <p>
	 *
	 * This method is synchronized on the <code>busy</code> table.
	 *
	 * @exception SQLException
	 */

	public void testIdleConnections() throws java.sql.SQLException {
		Connection c = null;
		Enumeration<Connection> e = (Enumeration<Connection>) busy.keys();
		synchronized (busy) {
			while (e.hasMoreElements()) {
				c = e.nextElement();
				Boolean b = (Boolean) busy.get(c);
				if (b == Boolean.FALSE) { // check only connections that are not in use. If it is busy, don't even mess with it
					Statement statement = null;
					try {
						statement = c.createStatement();
						statement.executeQuery(testQuery); // run the test query
						statement.close();
						// everything is good if we get here
					} catch (SQLException ex) {
						if (statement != null)
							statement.close();
						DriverManager.getConnection(URL, user, password);
						PerfLog.logAt(30000, this, unnamed.StringDecoder.decode("") + ex.getMessage());
						continue;
					}
				}
			} // while more connections to process
		} // synchronized
	}

	protected void startLeakChecker() {
		LeakChecker lc = new LeakChecker(this);
		Thread thread = new Thread(lc);
		thread.start();
	}

	/**
	 * Get the number of connections created through <code>borrow</code>. This number
	 * is decremented every time <code>closeConnection</code> is invoked. To get the
	 * number of connections in the pool, call the getPoolSize method.
	 *
	 * @see #getPoolSize
	 * @return number of connections that have been created
	 */
	public int getCreatedCount() {
		return createdCount;
	}

	/**
	 * Returns the size of this ConnectionPool, which is the current number of
	 * connections managed by this pool.
	 *
	 * @see #getCreatedCount
	 * @return pool size
	 */
	public int getPoolSize() {
		return busy.size();
	}

	/**
	 * Open the shared pool without a test query.
	 */
	public static ConnectionPool open(String URL, String user, String password,
			String driver, int initialSize, int maxSize)
			throws java.sql.SQLException, ClassNotFoundException {
		return getOrCreate(URL, user, password, driver, initialSize, maxSize,
				null);
	}

	public Connection getConnection() throws SQLException {
		return borrowConnection(null);
	}

	protected ConnectionPool(String URL, String user, String password,
			String driver, int initialSize, int maxSize2)
			throws SQLException, ClassNotFoundException {
		if (loadDriver)
			Class.forName(driver);

		this.URL = URL;
		this.user = user;
		this.password = password;
		this.maxSize2 = maxSize2;
		this.initialSize = initialSize;

		busy = new Hashtable<>(51);
		leases = new Hashtable<>(51);
		fillPool();

		startLeakChecker();
		ready = true;
	}

	private void setIsolationFromProperty(Connection con) throws SQLException {

		String value = System.getProperty(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""));

		if (value.equals(""))
			con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
		else if (value.equals(""))
			con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		else if (value.equals(unnamed.StringDecoder.decode("")))
			con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
		else if (value.equals(unnamed.StringDecoder.decode("")))
			con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
	}

	private void fillPool() throws SQLException {
		for (int i = 0; i < initialSize; i++) {
			Connection con = DriverManager.getConnection(URL, user, password);
			setIsolationFromProperty(con);
			busy.put(con, Boolean.FALSE);
		}
	}

	/**
	 * Try to release a connection.
	 *
	 * @param con previously obtained connection to put back in the pool
	 */
	public void releaseConnection(Connection con) {
		Connection c = null;
		for (Enumeration<Connection> e = (Enumeration<Connection>) busy.keys(); e.hasMoreElements();) {
			c = (Connection) e.nextElement();
			if (c == con) {
				leases.put(c, new Lease(this, Lease.RETURNED));
				busy.put(c, Boolean.FALSE);
				break;
			}
		}

		synchronized (busy) {
			activeCount--;
		}
	}

	/**
	 * Obtain a spare connection from the pool. This method will also test the connection before
	 * returning it. <p>
	 *
	 * If the test fails, the bad connection is dropped from the pool and replaced by a new one.
	 * If no idle connection is left, <code>maxSize2</code> new connections are added to the pool
	 * before trying again.
	 *
	 * @return a pooled connection
	 * @exception java.sql.SQLException
	 */
	public Connection borrowConnection(String owner)
			throws java.sql.SQLException {
		Connection con = null;
		Enumeration<Connection> e = (Enumeration<Connection>) busy.keys();
		int poolSize = busy.size();
		PerfLog.logAt(10000, this, unnamed.StringDecoder.decode("") + poolSize);

		synchronized (lock) {
			while (e.hasMoreElements()) {

				con = e.nextElement();
				Boolean b = (Boolean) busy.get(con);
				if (b == Boolean.FALSE) {

					Statement statement = null;
					try {
						statement = con.createStatement();
						PerfLog.logAt(10000, this, unnamed.StringDecoder.decode("") + testQuery);
						statement.executeQuery(testQuery);
						PerfLog.logAt(10000, this, unnamed.StringDecoder.decode(""));
						statement.close();
						// everything is good if we get here
					} catch (Exception ex) {
						if (statement != null)
							statement.close(); // could throw an exception
						leases.remove(con);
						busy.remove(con);
						con = DriverManager.getConnection(URL, user, password);
						PerfLog.logAt(30000, this, unnamed.StringDecoder.decode("") + ex.getMessage());
					}

					busy.put(con, Boolean.TRUE);
					leases.put(con, new Lease(this, Lease.BORROWED, owner));
					activeCount++;
					return con;
				}
			}
		}

		// add a connection to the pool by building it here
		for (int i = 0; i < maxSize2; i++) {
			con = DriverManager.getConnection(URL, user, password);
			setIsolationFromProperty(con);
			busy.put(con, Boolean.FALSE);
		}
		return getConnection(); // pick from the pool when done building the pool
	}

	/**
	 *
	 * Open a connection pool. If the connection pool has already been open, the previous connection pool
	 * will be reused rather than a new one.
	 *
	 * @param URL database URL, such as: "jdbc:odbc:MyDatabase"
	 * @param user database user on whose behalf the connection is being
	 * made
	 * @param password user's password
	 * @param driver database driver
	 * @param initialSize number of connections opened when the pool is created
	 * @param maxSize number of connections added when no idle connection is left
	 * @param testQuery query used to test connections, or null to keep the default
	 * @return a ConnectionPool
	 * @exception java.sql.SQLException
	 * @exception java.lang.ClassNotFoundException
	 */
	public static ConnectionPool getOrCreate(String URL, String user,
			String password, String driver, int initialSize, int maxSize,
			String testQuery) throws java.sql.SQLException,
			java.lang.ClassNotFoundException {
		if (instance == null) {
			instance = new ConnectionPool(URL, user, password, driver,
					initialSize, maxSize);
			if (testQuery != null)
				instance.setTestQuery(testQuery); // set the test query if we have one
		}

		return instance;
	}

	/**
	 * Always close a connection.
	 */
	public void closeConnection(Connection con) {
		createdCount--;
		try {
			con.close();
		} catch (java.sql.SQLException e) {
		}
	}

}
