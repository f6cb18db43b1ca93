package com.velronia.wefmanager.db;

import com.velronia.core.log.Logger2;
import com.velronia.cache.demo.ConnectionPool;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.derby.drda.NetworkServerControl;

/**
 * This class allows a user to work with a Derby database in
 * "network mode". Network mode allows the database to be accessed concurrently
 * by multiple threads.
 *
 */
public class DerbyServerManager {
	private NetworkServerControl server;
	private boolean newInstall = false;

	private static final String blankValue = "";
	private static final String blankText = "";
	private static final int port = Integer.parseInt(System.getProperty(unnamed.L.m(""), unnamed.L.m("")));
	private static final String url = unnamed.L.m("") + port + unnamed.L.m("");

	/* --------------- Singleton ------------------- */
	private static DerbyServerManager instance = null;

	public static DerbyServerManager getInstance() {
		if (instance == null) {
			instance = new DerbyServerManager();
		}
		return instance;
	}

	/* ----------- Connection settings stored in the session -------- */
	public void setSessionAttributes(HttpServletRequest request) {
		request.getSession().setAttribute(unnamed.L.m(""), blankText);
		request.getSession().setAttribute(unnamed.L.m(""), url);
		request.getSession().setAttribute(unnamed.L.m(""), unnamed.L.m(""));
		request.getSession().setAttribute(unnamed.L.m(""), unnamed.L.m(""));
	}

	private DerbyServerManager() {
		initialize();
	}

	private void initialize() {
		File derbyDir = new File(unnamed.L.m(""));

		if (!derbyDir.exists()) {
			newInstall = true;
			derbyDir.mkdir();
		}

		System.setProperty(unnamed.L.m(""), derbyDir.getAbsolutePath());
		System.setProperty(unnamed.L.m(""), new StringBuilder().append(port).toString());

		try {
			this.startServer();

			// Load the JDBC driver
			Class.forName("").newInstance();

			ConnectionPool.initialize(url, unnamed.L.m(""), unnamed.L.m(""),
					blankText, 3, 1, unnamed.L.m(""));
		} catch (final Exception e) {
			Logger2.log(40000, this, unnamed.L.m("") + e.getMessage(), e);
		}
	}

	public void setNewInstall(boolean newInstall) {
		this.newInstall = newInstall;
	}

	public boolean isNewInstall() {
		return this.newInstall;
	}

	/**
	 * Verify if it is possible to create a new connection. If it cannot, the
	 * error is logged.
	 */
	public void checkConnection() {
		try {
			DriverManager.getConnection(blankText);
		} catch (final SQLException e) {
			Logger2.log(20000, this, e.getMessage());
		}
	}

	private boolean startServer() {
		try {
			this.server = new NetworkServerControl();
			this.server.start(null);
		} catch (final Exception e) {
			Logger2.log(40000, this, unnamed.L.m("") + e.getMessage(), e);
		}

		try {
			try {
				Thread.sleep(500);
			} catch (final InterruptedException e) {
				// Check the server anyway
			}
			this.server.ping(); // using the ping() method to find out if the
			// server is ready
			Logger2.log(20000, this, unnamed.L.m(""));
			return true;
		} catch (final Exception e) {
			Logger2.log(40000, this, unnamed.L.m("") + e.getMessage());
		}
		return false;
	}
}
