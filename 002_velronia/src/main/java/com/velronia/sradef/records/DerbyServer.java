/*
 * Prepares the Derby database environment once per process and shuts it down on request.
 * getInstance builds the single instance only while the config's proxy flag is on. The constructor
 * then runs initEnvironment, which readies the data directory and sets system properties. It
 * starts the network server when the configured thread count is 2, loads the driver class named by
 * getContextPath and registers a connection pool. shutdownDatabase repeats the same thread-count
 * test to choose how to stop.
 */
package com.velronia.sradef.records;

import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.pool.ConnectionPool;
import com.velronia.sradef.config.ServerConfig;
import unnamed.StringDecoder;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.derby.drda.NetworkServerControl;

public class DerbyServer {
   /**
    * Set only by startServer, so it stays null unless the thread count is 2.
    */
   private NetworkServerControl server;
   private static DerbyServer instance = null;

   /**
    * Exceptions raised after the system properties are set are logged and swallowed, so
    * construction succeeds even when server start, driver load or pool setup fails.
    */
   private void initEnvironment() {

      // Directory for the data files
      File dataDir = new File(StringDecoder.decode(""));

      // On auto start, remove previous data
      if (ServerConfig.getInstance().isAutoStart()) {
         PerfLog.logAt(20000,this,StringDecoder.decode(""));
         // Deleting before the exists check below means an auto start always leaves a fresh, empty
         // directory.
         FileUtils.deleteTree(dataDir);
      }

      if (!dataDir.exists()) {
         dataDir.mkdir();
      }

      // These properties are set before startServer and the driver load, so both run with them
      // already in place.
      System.setProperty(StringDecoder.decode(""), dataDir.getAbsolutePath());
      System.setProperty(StringDecoder.decode(""), ServerConfig.getInstance().getServerPort() + "");
      try {

         // Start the network server when configured
         if (ServerConfig.getInstance().getThreadCount() == 2) {
            // The boolean from startServer is ignored, so setup continues even if the server never
            // answered a ping.
            startServer();
         }

         // Load the JDBC Driver class
         PerfLog.logAt(10000,this,StringDecoder.decode("")+ServerConfig.getInstance().getContextPath());
         PerfLog.logAt(10000,this,StringDecoder.decode("")+ ServerConfig.getInstance().getIdentity());
         PerfLog.logAt(10000,this,StringDecoder.decode("")+ServerConfig.getInstance().getSecondaryUrl());
         PerfLog.logAt(10000,this,StringDecoder.decode("")+ServerConfig.getInstance().getServerName());
         PerfLog.logAt(10000,this,StringDecoder.decode("")+ServerConfig.getInstance().getUserName());
         Class.forName(ServerConfig.getInstance().getContextPath()).newInstance();

         // Set up the connection pool
         int maxConnections = Integer.parseInt(System.getProperty(StringDecoder.decode(""), ""));
         // If the system property is unset, parseInt receives the empty default and throws; the
         // catch below logs it and no pool is registered.
         ConnectionPool.getOrCreate(ServerConfig.getInstance().getIdentity(), ServerConfig.getInstance().getSecondaryUrl(), ServerConfig.getInstance().getServerName(), 
        		 ServerConfig.getInstance().getContextPath(), maxConnections, 1,StringDecoder.decode(""));
      } catch (Exception e) {
    	  PerfLog.logAt(40000,this,StringDecoder.decode("")+e.getMessage(),e);
      }
   }

   private void shutdownServer() {
      try {
         server.shutdown();
      } catch (Exception e) {
         PerfLog.logAt(40000,this,StringDecoder.decode("")+e.getMessage(),e);
      }
   }

   private DerbyServer() {
      initEnvironment();
   }

   private boolean startServer() {
      try {
         server = new NetworkServerControl();
         server.start(null);
      } catch (Exception e) {
    	  PerfLog.logAt(40000,this,StringDecoder.decode("")+ e.getMessage(),e);
      }

      boolean pinged = false;

      // Ping the server until it responds, waiting 2 seconds between
      // attempts. Exceptions are expected while the server starts up.
      String lastErrorMessage = "";
      // A non-numeric value throws NumberFormatException, which propagates into the catch in
      // initEnvironment.
      int MAX_TRY_COUNT = Integer.parseInt(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
      int i = 0;
      // Each failed ping is followed by a 2000 ms sleep, even after the last attempt; with a count
      // of 3 and no answer, the loop gives up after about 6 seconds.
      while (i < MAX_TRY_COUNT) {
         try {
            server.ping();
            PerfLog.logAt(10000, this, StringDecoder.decode(""));
            pinged = true;
            break;
         } catch (Exception e) {
            lastErrorMessage = e.getMessage();
            // Server may still be starting up.
         }
         try {
            // Catching the interruption clears the thread's interrupted status, and the retries
            // carry on.
            Thread.sleep(2000);
         } catch (InterruptedException ie) {
            // Ignore
         }
         i++;
      }

      // Holds only the most recent failure message, and stays empty when the count is zero or
      // less.
      if (!pinged)
    	  PerfLog.logAt(40000,this,StringDecoder.decode("") + lastErrorMessage);

      return pinged;
   }

   public void shutdownDatabase() {
      try {
         if (ServerConfig.getInstance().getThreadCount() == 2) {
            shutdownServer();
         } else {
            // An SQLException from this connection attempt is logged at the lower level and not
            // rethrown.
            DriverManager.getConnection(ServerConfig.getInstance().getPassword());
         }
      } catch (SQLException se) {
    	  PerfLog.logAt(20000,this,se.getMessage());
      }
   }

   // Returns the singleton, or null when it is not enabled
   public static DerbyServer getInstance() {
      // The flag is read on every call, so turning it off later makes this return null even though
      // an instance exists; callers must check for null.
      if (!ServerConfig.getInstance().isProxyEnabled()) {
         return null;
      }
      if (instance == null) {
         instance = new DerbyServer();
      }
      return instance;
   }

}
