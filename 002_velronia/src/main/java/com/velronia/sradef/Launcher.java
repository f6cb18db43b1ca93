/*
 * Prepares the home and install folders, logging, database and two-factor state, then starts an
 * embedded servlet container and keeps it running until the process exits. main and bootstrap both
 * run the startup tasks and then startWithRetries, which calls initialize up to five times. Each
 * initialize call builds a new TomcatLauncher from the lazily created settings and stores it in
 * the connectionPool field. stop, startAfterDelay and the shutdown hook act on that field. The
 * static instance is created by main through getInstance, or by bootstrap with the constructor
 * that does nothing.
 */
package com.velronia.sradef;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.util.PropertiesFile;
import com.velronia.files.FileInfoTool;
import com.velronia.perflog.PerfLog;
import com.velronia.watchdog.Watchdog;
import com.velronia.embedded.ContainerSettings;
import com.velronia.embedded.ServiceEntry;
import com.velronia.embedded.TomcatLauncher;
import com.velronia.sradef.cache.TemplateRegistry;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.records.DerbyServer;
import com.velronia.wefmanager.model.RestrictedPathFilter;
import com.velronia.sradef.metadata.Detail;
import com.velronia.sradef.util.BuildMonitor;
import com.velronia.sradef.util.LdapConnection;
import com.velronia.sradef.util.ExitController;
import com.velronia.sradef.util.SslCertStore;
import com.velronia.sradef.auth.ServletRegistry;
import com.velronia.twofactor.DisabledTwoFactor;
import com.velronia.twofactor.NullTwoFactorHandler;
import com.velronia.twofactor.TwoFactorStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;

import unnamed.StringDecoder;

/**
 * Entry point that prepares the environment and starts the embedded web server.
 */
public class Launcher {

	// Singleton instance
	private static Launcher instance = null;
    
    // Embedded web server
    private TomcatLauncher connectionPool;

	/**
	 * Used both to clear the listen address and as the value of the registered Detail.
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * Settings used to create the embedded server.
	 */
	private ContainerSettings settings;
	
	/**
	 * Sets custom server settings.
	 */
	public void setSettings(ContainerSettings config) {
		// This only takes effect if it is called before the first initialize, because getSettings
		// builds the default settings only while this field is null.
		this.settings = config;
	}

	/**
	 * Configures and starts the embedded server once.
	 */
	private boolean initialize() {
		
		// This stays true unless connectionPool.start throws ErrorCodeException.
		boolean start = true;
		
		// Each thread value defaults to 0, and zero or a negative value counts as not configured.
		int minSpareThreads = ServerSettings.getInstance().getInt("", 0);
		int maxSpareThreads = ServerSettings.getInstance().getInt("", 0);
		int maxThreads = ServerSettings.getInstance().getInt("", 0);
		
		// The system property is read only when all three values are unconfigured, and then only
		// minSpareThreads is set, with 0 passed as the parse default.
		if (minSpareThreads <= 0 && maxSpareThreads <= 0 && maxThreads <= 0
				&& System.getProperty(StringDecoder.decode("")) != null) {
			// Nothing configured: take the value from a system property
			minSpareThreads = FileUtils2.parseInt(System.getProperty(StringDecoder.decode("")), 0);
		}
		
		// This text is used only for the log line. For example, min 2 and max 4 give "2", the
		// decoded separator and "4", while max 4 alone gives "4".
		String sThreadLog = StringDecoder.decode("");
		if(minSpareThreads > 0 && maxSpareThreads > 0) {
			sThreadLog = minSpareThreads + StringDecoder.decode("") + maxSpareThreads;
		} else if (maxSpareThreads > 0) {
			sThreadLog = "" + maxSpareThreads;
		} else if (minSpareThreads > 0) {
			sThreadLog = "" + minSpareThreads;
		}

		PerfLog.logAt(20000, this, StringDecoder.decode("") + sThreadLog);
		
		// Each attempt replaces the previous TomcatLauncher reference, so a retry never reuses the
		// object from a failed attempt.
		connectionPool = new TomcatLauncher(getSettings());

		// This is the same resolved property that getBaseUrl appends its suffix to.
		String strWebBase = ServerConfig.getInstance().getResolvedProperty(true);
		PerfLog.logAt(10000, this, StringDecoder.decode("") + strWebBase);
		connectionPool.setWebRoot(strWebBase);
	    
	    String address = null;

	    // The assignment happens inside the condition. A non-blank address that NetworkAddresses
	    // does not report as local is replaced by EMPTY_STRING and a warning is logged, while a
	    // null or blank address passes through as it is.
	    try {
		    // A configured address that is not local is ignored
		    if( (address = ServerSettings.getInstance().getString("", "")) != null && address.trim().length() > 0 && ! NetworkAddresses.isLocalAddress(address)) {
				address = EMPTY_STRING;
				PerfLog.logAt(30000, this, EMPTY_STRING); 
		    }
		    
		    // A second case also clears the address: no thread values are configured and the
		    // system property, with its default, equals the expected text.
		    if (minSpareThreads <= 0 && maxSpareThreads <= 0 && maxThreads <= 0
		    		&& System.getProperty(StringDecoder.decode(""),
		    		StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
		    	address = EMPTY_STRING;
		    }
		    
	    	// The thread values are passed as they are, zeros included, so the launcher decides
	    	// what zero means.
	    	connectionPool.start(address, minSpareThreads, maxSpareThreads, maxThreads);
	    } catch (ErrorCodeException ece) {
	    	start = false;
	    }

		
		return start;
	}
    
    /**
     * Starts the embedded server. It attempts to start up to 5 times at 5-second intervals.
     */
    public boolean startWithRetries() {
    	
    	boolean ok = false;
    	
		int count = 0;
    	// The post-increment lets the body run for count 0 to 4, which gives five attempts. A
    	// failed attempt sleeps 5 seconds even after the fifth try, so a total failure waits about
    	// 25 seconds. An interrupt ends a sleep early and is ignored.
    	while (count++ < 5) {
    		if( !( ok = initialize()) ) {
    	        PerfLog.logAt(30000, this, StringDecoder.decode("") );
    	        try {
					Thread.sleep(5 * 1000L); // Sleep 5 seconds
    	        } catch (InterruptedException ie) {
    	        }
    		} else {
    			break;
    		}
    	}
    	
        // After the last failed attempt, the error is logged together with a raw setting value.
        if( !ok ) {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + ServerSettings.getInstance().getRawString(""));
		}
        
        return ok;
    	
    }
  

    /**
     * Only this constructor touches the ExitController singleton, and getInstance uses it.
     */
    public Launcher() {
    	
		// Initiate singleton for ExitController
		ExitController.getInstance();
    
    }

    /**
     * Restarts the embedded server after 10 seconds.
     */
    public boolean start() {
    	// Delegates to startAfterDelay with 10000 ms.
    	return startAfterDelay(10 * 1000L); // 10 seconds
    }

	
	/**
	 * HOOK A TASK THAT WILL RUN WHEN THE BACKEND EXITS.
	 */
	private void registerShutdownHook() {

		// The hook runs the configured shutdown tasks in list order, then the watchdog checks,
		// then stop. An exception from any of them skips the remaining steps, prints the message
		// and falls through.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				
				List r = null;
				try {
					
					r = ServerConfig.getInstance().getShutdownTasks();
					
					// The elements of the raw list are cast to Runnable, so an element of any
					// other type throws ClassCastException, which is caught below.
					for( int i=0;i<r.size();i++) {
						( (Runnable) r.get(i)) .run();
					}
					
					Watchdog.getInstance().runChecks(true);
					
					// Stop the servlet container
					stop();
					
				} catch( Exception e) {
					System.out.println(StringDecoder.decode("") + e.getMessage());
				}
				
				// Shutdown logger
				PerfLog.shutdown();
				
				// Checked after the logger has shut down, so launchProcess runs with logging
				// already stopped.
				if( BuildMonitor.verbose) {
					BuildMonitor.launchProcess();
				}
			}
		};

		PerfLog.logAt(10000, this, StringDecoder.decode("") );
		// The thread is only created here and runs when the JVM begins its shutdown sequence.
		Thread hook = new Thread(runnable);
		Runtime.getRuntime().addShutdownHook(hook);
		PerfLog.logAt(10000, this, StringDecoder.decode("") );
	}

	/**
	 * Loads the properties file, or logs a warning, before registering the reloader, so the
	 * reloader is registered even when loading failed.
	 */
	protected static void setupLogging() {
		PropertiesFile props = new PropertiesFile();
		props.loadOrWarn();
		props.registerReloader();
	}
	
	public Launcher(boolean doNothing) {
	}

	/**
	 * Stores the instance that does nothing, so a later getInstance returns it without touching
	 * ExitController. Unlike main, this skips directory preparation, logging setup, file copying,
	 * two-factor setup, the database upgrade and the shutdown hook.
	 */
	public static void bootstrap(String[] args) {

		instance = new Launcher(true);
		ServletRegistry.getInstance();
		instance.runStartupTasks();
		// The JVM exits with status 1 only when startup fails and the system property matches the
		// expected value. In every other case a failure just returns.
		if( !instance.startWithRetries() && System.getProperty(StringDecoder.decode(""),
				StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
	        PerfLog.logAt(50000, "", StringDecoder.decode("") );
	        System.exit(1);
		}
	}

	/**
	 * Prepares files under the home folder when the required system properties are set.
	 */
	private static void prepareDirectories() {
		
		// Both system properties must be set, otherwise nothing is prepared.
		if( System.getProperty(StringDecoder.decode(""))
		     ==null || System.getProperty(StringDecoder.decode(""))
		     ==null) {
			return;
		}
		
		File home = new File(System.getProperty(StringDecoder.decode("")));

		File anchor = new File(home, StringDecoder.decode(""));
		File anchorAlt = new File(home, StringDecoder.decode(""));
		File anchorUpdate = new File(home, StringDecoder.decode(""));
		// This path is not resolved under home, and it is created just below so it can serve as a
		// copy source.
		File anchorUpdateExtract = new File(StringDecoder.decode(""));
		
		// Each target is copied from its source only when it is missing. A failed copy prints the
		// target and does not stop startup.
		if (! anchor.exists() ) {
			
			if( ! FileInfoTool.createOperations().copyContents(anchorAlt, anchor) ) {
				System.out.println(StringDecoder.decode("") + anchor);
			}
		}

		if (!anchorUpdateExtract.exists()) {
			anchorUpdateExtract.mkdirs();
		}
		
		if (! anchorUpdate.exists() ) {
			
			if( ! FileInfoTool.createOperations().copyContents(anchorUpdateExtract, anchorUpdate) ) {
				System.out.println(StringDecoder.decode("") + anchorUpdate);
			}
		}
		
	}

	/**
	 * Creates Settings Object
	 */
	private ContainerSettings createSettings() {
		// Each getter reads the singletons on every call, so the values can change between calls.
		return new ContainerSettings() {

			@Override
			public String getName() {
				return ServerConfig.getInstance().getBuildVersion();
			}

			@Override
			public boolean isEnabled() {
				return ServerSettings.getInstance().isUnset(StringDecoder.decode(""));
			}

			@Override
			public int getPort() {
				// Port 43222 is used when no port is configured.
				return ServerSettings.getInstance().getInt(StringDecoder.decode(""), 43222);
			}

			@Override
			public String getBaseUrl() {
				return new File("" + ServerConfig.getInstance().getResolvedProperty(true) + StringDecoder.decode("")).getAbsolutePath();
			}
			
			@Override
			public List<ServiceEntry> getEntries() {
				
				// Starts with one ServiceEntry filled from system properties, then passes the list
				// to SslCertStore, which may add to it.
				List<ServiceEntry> list = new ArrayList<ServiceEntry>();
				
				list.add(new ServiceEntry() {

					@Override
					public String getDescription() {
						return null;
					}

					@Override
					public String getVersion() {
						return System.getProperty(StringDecoder.decode(""),"");
					}

					@Override
					public String getHost() {
						return System.getProperty(StringDecoder.decode(""),StringDecoder.decode(""));
					}

					@Override
					public String getPath() {
						return System.getProperty(StringDecoder.decode(""),"");
					}

					@Override
					public String getLabel() {
						return System.getProperty(StringDecoder.decode(""),StringDecoder.decode("") );
					}
					
				});
				
				SslCertStore.getInstance().copyCertificatesInto( list );
				
				return list;
			}

			@Override
			public int getThreadCount() {
				
				// When the setting is unset, this returns the configured value with 6061 as the
				// default. Otherwise it returns 0.
				if( ServerSettings.getInstance().isUnset(StringDecoder.decode("")) ) {
					return ServerSettings.getInstance().getInt(StringDecoder.decode(""), 6061);
				}
				
				return 0;
			}

			@Override
			public Filter getFilter() {
				// A new filter instance is created on every call.
				return new RestrictedPathFilter();
			}

			
		};
	}

	/**
	 * Gets Settings Object
	 */
	private ContainerSettings getSettings() {
		// Built once and cached, so later calls return the same object unless setSettings replaces
		// it.
		if (settings == null) {
			settings = createSettings();
		}

		return settings;
	}

	/**
	 * Copies bundled files into the install directory.
	 */
	private static void copyFiles() {

		// An empty install path disables copying altogether.
		String path = ServerConfig.getInstance().getInstallDir();
		if (path.isEmpty()) {
			return;
		}

		File dstDocFolder = new File(path);
		if (!dstDocFolder.exists()) {
	        dstDocFolder.mkdirs();
			// If mkdirs failed, only a warning is logged, and the exists check below then skips
			// the copy.
			if (!dstDocFolder.exists()) {
			    PerfLog.logAt(30000, "", StringDecoder.decode("") + path );
			}
		}

		if (dstDocFolder.exists()) {

			File srcDocFolder = new File("" );
			// The source must be an existing directory, otherwise the method returns quietly.
			if (!srcDocFolder.isDirectory() || !srcDocFolder.exists()) {
				return;
			} else {

				File dstDocFolderAlt = new File(path, "");
				if( !dstDocFolderAlt.exists() ) {
					dstDocFolderAlt.mkdirs();
				}
				
				try {
					
					// The return value is a count of copied files, and zero returns without
					// logging. An IOException is logged and not rethrown.
					int nTotalFiles = FileUtils2.copyDirectory(srcDocFolder, dstDocFolderAlt, null, false);
					
					if( nTotalFiles == 0 ) {
						return;
					}
					
					PerfLog.logAt(20000, "", nTotalFiles
							+ StringDecoder.decode("") + dstDocFolderAlt.getAbsolutePath() );
					
				} catch (IOException e) {
					
					PerfLog.logAt(40000, "", StringDecoder.decode("")
							+ dstDocFolderAlt.getAbsolutePath() + StringDecoder.decode("")
							+ e.getMessage() );
				}
			}

		}
	}

	/**
	 * Creates the instance with the no-arg constructor only if bootstrap has not already set one.
	 */
	public static Launcher getInstance() {
		if (instance == null) {
			instance = new Launcher();
		}
		return instance;
	}

	/**
	 * Tasks run in list order on the calling thread, and an exception from any of them propagates
	 * before registerTask runs.
	 */
	private void runStartupTasks() {
		
		List entries = ServerConfig.getInstance().getStartupTasks();
		for( int i=0;i<entries.size();i++) {
			((Runnable) entries.get(i)).run();
		}
		
		registerTask();
	}

	/**
	 * Stops the server, waits for the given delay and starts it again.
	 */
	public boolean startAfterDelay(long delayInMilliseconds) {
				
		boolean ready = false;
		
		try {
			
			// If stop throws ErrorCodeException, there is no sleep and no restart: the error is
			// logged and true is returned.
			connectionPool.stop();
			
	        PerfLog.logAt(20000, this, StringDecoder.decode(""));
	        try {
	        	Thread.sleep(delayInMilliseconds);
	        } catch (InterruptedException ie) {
	        }
	        
	        // Startup
	        ready = startWithRetries();
			
		} catch( ErrorCodeException ece ) {
			
			PerfLog.logAt(40000, this, ece.getMessage(), ece);

			ready = true;
		}
		
		return ready;
	}

	/**
	 * Application entry point.
	 */
	public static void main(String[] strings) {
	
		// Directories are prepared before logging is set up, so failures here are printed to the
		// console, not logged.
		prepareDirectories();
		
		setupLogging();
		
		Launcher launcher = Launcher.getInstance();

        PerfLog.logAt(20000, "", StringDecoder.decode(""));
   
        DerbyServer.getInstance();
        PerfLog.logAt(20000, "", StringDecoder.decode("") + new File(StringDecoder.decode("")).getAbsoluteFile().getParent());
        
        copyFiles();
        
		// The base directory must be set before load. The handlers set afterwards are the disabled
		// and null two-factor handlers.
		TwoFactorStore.getInstance().setBaseDir(new File(ServerConfig.getInstance().getInstallDir()));
		TwoFactorStore.getInstance().load();
		TwoFactorStore.getInstance().setPrimaryAndSmsHandlers(new DisabledTwoFactor(), new NullTwoFactorHandler());

		ServletRegistry.getInstance();
		
		launcher.runStartupTasks();
		
		// The result is ignored, so main continues through the database upgrade and hook
		// registration even if every start attempt failed.
		launcher.startWithRetries();
		
		LdapConnection upgrader = new LdapConnection();

		try {
			// An upgrade failure is logged, and startup carries on.
			upgrader.upgradeDatabase();
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, launcher, StringDecoder.decode("") + e.getMessage(), e);
		}

		
		
		launcher.registerShutdownHook();

		// Only secure mode obtains the TemplateRegistry singleton. Both branches log a mode
		// message.
		if( ServerConfig.getInstance().isSecureMode() ) {
			
			PerfLog.logAt(20000, launcher, StringDecoder.decode(""));
			
			TemplateRegistry.getInstance();

			
		} else {
			
			PerfLog.logAt(20000, launcher, StringDecoder.decode(""));
			
		}

		System.out.println(StringDecoder.decode(""));
	}
	
	
	/**
	 * Stops Launcher
	 */
	public void stop() {
		
		// Calling stop before any initialize does nothing, and any Throwable is logged so the
		// shutdown hook can still reach PerfLog.shutdown.
		if( connectionPool != null ) {
			try {
				connectionPool.stop();
			} catch( Throwable t ) {
		        PerfLog.logAt(40000, this, StringDecoder.decode("")
		                 + t.getMessage());
			}
		}
		
	}
	
	/**
	 * Registers a startup detail when the configure mode property matches.
	 */
	private void registerTask() {
		
		try {

			// Nothing is registered unless the property matches the expected value, ignoring case.
			if( ! System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""))) {
				return;
			}
	
			String service = System.getProperty(StringDecoder.decode(""),FileUtils2.resolve(StringDecoder.decode("")));
			// The rank falls back to 2 when the property is missing or does not parse.
			int rank = FileUtils2.parseInt(System.getProperty(StringDecoder.decode(""),StringDecoder.decode("")),2);
			
			Detail dService = new Detail();
			dService.setLabel(service);
			dService.setRank(rank);
			dService.setValue(EMPTY_STRING);
	
			ServletRegistry.getInstance().register(dService);
			
		} catch(Throwable t) {
	        // Any Throwable is logged with its class name and message, so runStartupTasks always
	        // returns normally from this step.
	        PerfLog.logAt(40000, this, StringDecoder.decode("")
	                 + t.getClass().getName() + StringDecoder.decode("")
	                 + t.getMessage());
		}
		
	}
	
}
