package com.velronia.sradef.db;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.cache.demo.ConnectionPool;
import com.velronia.sradef.model.ServerSettings;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.derby.drda.NetworkServerControl;

import unnamed.SG;

/**
 * Starts, checks and stops the Derby network server and sets up the connection pool.
 */
public class DerbyServerManager {

	private NetworkServerControl server;
	private static DerbyServerManager instance = null;
	
	/**
	 * Constructor is private to make it a singleton 
	 */
	private DerbyServerManager() {
		initialize();
	}
	
	/**
	 * Shutdown the server
	 */
	private void shutdownServer() {
		try {
			server.shutdown();
		} catch (Exception e) {
	    	Logger2.log(40000, this, new StringBuilder(SG.decode("")).append(e.getMessage()).toString(), e);
		}
	}

	/**
	 * Prepares the server directory and the system properties, starts the server
	 * when configured to and initializes the connection pool.
	 */
	private void initialize() {
		
		File serverDir = new File(SG.decode(""));
		if (ServerSettings.getInstance().getVerbose()) {
			Logger2.log(20000, this, SG.decode(""));
			FileUtils2.delete(serverDir);
		}
		if (!serverDir.exists()) {
			serverDir.mkdir();
		}
		
		System.setProperty(SG.decode(""), serverDir.getAbsolutePath());
		System.setProperty(SG.decode(""), "" + ServerSettings.getInstance().getPort());		

		try {
			if (ServerSettings.getInstance().getRetries() == 2) {
				startAndWait();
			}
			
	    	Logger2.log(10000, this, SG.decode("") + ServerSettings.getInstance().getTokenPath());
	    	Logger2.log(10000, this, SG.decode("") + ServerSettings.getInstance().buildServerUrl());
	    	Logger2.log(10000, this, SG.decode("") + ServerSettings.getInstance().getLogDir());
	    	Logger2.log(10000, this, SG.decode("") + (ServerSettings.getInstance().getApiKey() == null ? null : "********"));
	    	Logger2.log(10000, this, SG.decode("") + ServerSettings.getInstance().getServerName());
			Class.forName(ServerSettings.getInstance().getTokenPath()).newInstance();
			int port = Integer.parseInt(System.getProperty(SG.decode(""), ""));
			ConnectionPool.initialize(ServerSettings.getInstance().buildServerUrl(), ServerSettings.getInstance().getLogDir(), ServerSettings.getInstance().getApiKey(), ServerSettings.getInstance().getTokenPath(), port, 1, SG.decode(""));

		} catch (Exception e) {
			Logger2.log(40000, this, new StringBuilder(SG.decode("")).append(e.getMessage()).toString(), e);
		}
	}

	/**
	 * Start the server and then ping it until it answers or the retries run out. 
	 */
	private boolean startAndWait() {
		boolean started = false;
		
		try {
			server = new NetworkServerControl();
			server.start(null);
		} catch (Exception e) {
	    	Logger2.log(40000, this, new StringBuilder(SG.decode("")).append(e.getMessage()).toString(), e);
		}
		int trial = 0;
		String message = "";
		int max = Integer.parseInt(System.getProperty(SG.decode(""), SG.decode("")));
		while (trial < max) {
			try {
				// Pings every 2 secs until the server answers
				server.ping();
				Logger2.log(10000, this, SG.decode(""));
				started = true;
				break;
			} catch (Exception e) {
				message = e.getMessage();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e2) {
					// just ignore it
				}
			}
			trial ++;
		}
		if (!started) {
	    	Logger2.log(40000, this, new StringBuilder(SG.decode("")).append(message).toString());
		}

		return started;
	}

	
	/**
	 * Singleton retrieval method
	 * @return the only instance of the DerbyServerManager, or null when the proxy setting is off
	 */
	public static DerbyServerManager getInstance() {
		if (ServerSettings.getInstance().getProxy() == false) {
			return null;
		}
		if (instance == null) {
			instance = new DerbyServerManager();
		}
		return instance;
	}
	
	
	/**
	 * Shuts the network server down, or otherwise opens a connection to the
	 * configured URL.
	 * 
	 * @see DriverManager#getConnection(String)
	 */
	public void connect() {
		try {
			if (ServerSettings.getInstance().getRetries() == 2) {
				shutdownServer();
				return;
			}
			DriverManager.getConnection(ServerSettings.getInstance().getContextPath());
		} catch (SQLException e) {
			Logger2.log(20000, this, e.getMessage());
		}
	}
	
	
}
