package com.velronia.sradef;

import com.velronia.sradef.auth.RouteRegistry;
import com.velronia.sradef.cache.BuildRunner;
import com.velronia.sradef.cache.SchemaSetup;
import com.velronia.sradef.cache.ShutdownManager;
import com.velronia.sradef.cache.SslCertStore;
import com.velronia.sradef.db.DerbyServerManager;
import com.velronia.wefmanager.model.RestrictedPathFilter;
import com.velronia.sradef.cache.TemplateRegistry;
import com.velronia.sradef.metadata.PluginFile;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.embedded.MessageBundle;
import com.velronia.embedded.TomcatLauncher;
import com.velronia.util.FileUtils2;
import com.velronia.util.LicenseFile;
import com.velronia.util.NetworkUtils;
import com.velronia.core.log.Logger2;
import com.velronia.files.FileInfoTool;
import com.velronia.w.z.monitor.Watchdog;
import com.velronia.errors.AppException;
import com.velronia.twofactor.DisabledTwoFactor;
import com.velronia.twofactor.NullTwoFactorHandler;
import com.velronia.twofactor.TwoFactorStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;

import unnamed.StringDecoder;

public class SradefLauncher {
	private static final String EMPTY_STRING = "";
	private static SradefLauncher instance = null;

	private com.velronia.embedded.ServerSettings settings;
	private TomcatLauncher connector;

	/**
	 * Creates the embedded Tomcat server and starts it on the configured ports.
	 * 
	 * @return true if the server was started.
	 */
	private boolean connect() {
		int porta = Settings.getInstance().getIntOrDefault(EMPTY_STRING, 0);
		int portb = Settings.getInstance().getIntOrDefault(EMPTY_STRING, 0);
		int portc = Settings.getInstance().getIntOrDefault(EMPTY_STRING, 0);

		// The first port can also be set via a system property when no port is
		// configured in the settings.
		if (porta <= 0 && portb <= 0 && portc <= 0) {
			if (System.getProperty(StringDecoder.decode("")) != null) {
				porta = FileUtils2.toInt(System.getProperty(StringDecoder.decode("")), 0);
			}
		}

		// Log the port(s) that we are going to use
		String port = StringDecoder.decode("");
		if (porta > 0 && portb > 0) {
			port = porta + StringDecoder.decode("") + portb;
		} else if (portb > 0) {
			port = portb + EMPTY_STRING;
		} else if (porta > 0) {
			port = porta + EMPTY_STRING;
		}
		Logger2.log(20000, this, StringDecoder.decode("") + port);

		// Prepare the embedded Tomcat server and start it
		connector = new TomcatLauncher(getSettings());

		String homeDir = ServerSettings.getInstance().resolveHomePath(true);
		Logger2.log(10000, this, StringDecoder.decode("") + homeDir);
		connector.setWebRoot(homeDir);

		boolean connected = false;
		String ip = null;
		try {

			// A configured bind address that is not valid falls back to the default.
			if ((ip = Settings.getInstance().getValue(EMPTY_STRING, EMPTY_STRING)) != null && ip.trim().length() > 0 && !FileUtils2.isValidAddress(ip)) {
				ip = EMPTY_STRING; // Use default
				Logger2.log(30000, this, EMPTY_STRING);
			}

			// Do not bind to a specific address when no port is configured and the
			// system property matches
			if ((porta <= 0 && portb <= 0 && portc <= 0) && System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
				ip = EMPTY_STRING; // Use default
			}

			connector.start(ip, porta, portb, portc);
			connected = true;
		} catch (AppException e) {
			connected = false;
		}
		return connected;
	}

	/**
	 * Prepares Data and Licenses folders as the absolute home directory is unknown
	 */
	private static void prepareDirectories() {
		if (System.getProperty(StringDecoder.decode("")) == null || System.getProperty(StringDecoder.decode("")) == null) {
			return;
		}

		File realHome = new File(System.getProperty(StringDecoder.decode("")));

		File dataTemplateDir = new File(realHome, StringDecoder.decode(""));
		File dataDir = new File(realHome, StringDecoder.decode(""));

		File licenseTemplateDir = new File(realHome, StringDecoder.decode(""));
		File licenseDir = new File(StringDecoder.decode(""));

		if (!dataDir.exists()) {
			boolean success = FileInfoTool.createOperations().copyContents(dataTemplateDir, dataDir);
			if (!success) {
				System.out.println(StringDecoder.decode("") + dataDir);
			}
		}

		if (!licenseDir.exists()) {
			licenseDir.mkdirs();
		}

		if (!licenseTemplateDir.exists()) {
			boolean success = FileInfoTool.createOperations().copyContents(licenseDir, licenseTemplateDir);
			if (!success) {
				System.out.println(StringDecoder.decode("") + licenseTemplateDir);
			}
		}
	}

	/**
	 * Executes startup runnables.
	 */
	private void runStartupTasks() {
		List<Runnable> runnables = ServerSettings.getInstance().getStartupRunnables();
		for (int i = 0; i < runnables.size(); i++) {
			Runnable runnable = runnables.get(i);
			runnable.run();
		}		
		registerService();
	}

	/**
	 * Returns a single instance of this class.
	 * 
	 * @return single instance.
	 */
	public static SradefLauncher getInstance() {
		if (instance == null) {
			instance = new SradefLauncher();
		}
		return instance;
	}

	/**
	 * Copies template files into the data directory. This is needed to cover any
	 * new files that the system may need
	 */
	private static void copyDataDirectory() {
		String dataDir = ServerSettings.getInstance().getBaseDir();
		if (!dataDir.isEmpty()) {
			File dirDest = new File(dataDir);
			if (!dirDest.exists()) {
				dirDest.mkdirs();
			}

			if (dirDest.exists()) {
				File dirSource = new File(EMPTY_STRING);
				if (dirSource.isDirectory() && dirSource.exists()) {
					File destDir = new File(dataDir, EMPTY_STRING);
					if (!destDir.exists()) {
						destDir.mkdirs();
					}

					try {
						int copyCount = FileUtils2.copyDirectory(dirSource, destDir, null, false);
						if (copyCount == 0) {
							return;
						}
						Logger2.log(20000, EMPTY_STRING, copyCount + StringDecoder.decode("") + destDir.getAbsolutePath());
					} catch (IOException e) {
						Logger2.log(40000, EMPTY_STRING, StringDecoder.decode("") + destDir.getAbsolutePath() + StringDecoder.decode("") + e.getMessage());
					}
				}
			} else {
				Logger2.log(30000, EMPTY_STRING, StringDecoder.decode("") + dataDir);
			}
		}
	}

	/**
	 * Returns the embedded Tomcat settings, creating them on first use.
	 * 
	 * @return the embedded Tomcat settings.
	 */
	private com.velronia.embedded.ServerSettings getSettings() {
		if (settings == null) {
			settings = createSettings();
		}
		return settings;
	}

	/**
	 * Creates the launcher and initializes the shutdown manager. Use
	 * {@link #getInstance()} to obtain the shared instance.
	 */
	public SradefLauncher() {
		ShutdownManager.getInstance();
	}

	/**
	 * Start the service in 10 seconds.
	 * 
	 * @return <code>true</code> if it was able to start the service.
	 */
	public boolean startDefault() {
		return waitAndStart(10000);
	}

	/**
	 * Loads the license file if present and registers a listener for changes to
	 * it.
	 */
	protected static void prepareEnvironment() {
		LicenseFile lf = new LicenseFile();
		lf.loadIfExists();
		lf.registerChangeListener();
	}

	/**
	 * Registers this web application with the route registry when the matching
	 * system property is set. The key, priority index and label are taken from
	 * system properties where available.
	 */
	private void registerService() {
		try {
			if (!System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""))) {
				return;
			}

			String key = System.getProperty(StringDecoder.decode(""), FileUtils2.resolve(StringDecoder.decode("")));
			int priorityIndex = FileUtils2.toInt(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")), 2);
			PluginFile meta = new PluginFile();
			meta.setKey(key);
			meta.setPriority(priorityIndex);
			meta.setLabel(EMPTY_STRING);
			RouteRegistry.getInstance().register(meta);
		} catch (Throwable t) {
			Logger2.log(40000, this, StringDecoder.decode("") + t.getClass().getName() + StringDecoder.decode("") + t.getMessage());
		}
	}

	/**
	 * Stops the current Tomcat connector, waits and then connects again, retrying
	 * until a connection can be made or the attempts are used up.
	 * 
	 * @param millis time to wait before connecting again.
	 */
	public boolean waitAndStart(long millis) {
		boolean connected = false;
		try {
			// Ensure any previous connector is fully stopped
			connector.stop();
			Logger2.log(20000, this, StringDecoder.decode(""));
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// Ignore it
			}

			// Connect again with retries
			connected = connectWithRetries();

		} catch (AppException ex) {
			Logger2.log(40000, this, ex.getMessage(), ex);
			connected = true;
		}
		return connected;
	}

	/**
	 * Entry point when the application is started from the command line.
	 *
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		prepareDirectories(); // Create data and licenses folders if needed.
		prepareEnvironment();

		SradefLauncher self = SradefLauncher.getInstance();

		Logger2.log(20000, EMPTY_STRING, StringDecoder.decode(""));
		DerbyServerManager.getInstance(); // Create the derby server

		File homeDir = new File(StringDecoder.decode(""));
		Logger2.log(20000, EMPTY_STRING, StringDecoder.decode("") + homeDir.getAbsoluteFile().getParent());

		copyDataDirectory();

		TwoFactorStore.getInstance().setBaseDir(new File(ServerSettings.getInstance().getBaseDir()));
		TwoFactorStore.getInstance().load();
		TwoFactorStore.getInstance().setPrimaryAndSmsHandlers(new DisabledTwoFactor(), new NullTwoFactorHandler());

		RouteRegistry.getInstance(); // Initialize the route registry

		// Call the startup runnables.
		self.runStartupTasks();

		// Attempt to connect with retry logic
		self.connectWithRetries();

		// Create the system tables if needed.
		SchemaSetup schemaSetup = new SchemaSetup();
		try {
			schemaSetup.setupDatabase();
		} catch (AppException e) {
			Logger2.log(40000, self, StringDecoder.decode("") + e.getMessage(), e);
		}

		// Registers all the Runnables that must be executed on shutdown.
		self.registerShutdownHook();

		if (ServerSettings.getInstance().getApiEnabled()) {
			Logger2.log(20000, self, StringDecoder.decode(""));
			// Force eager initialization
			TemplateRegistry.getInstance();
		} else {
			Logger2.log(20000, self, StringDecoder.decode(""));
		}

		// Last statement of main
		System.out.println(StringDecoder.decode(""));
	}

	/**
	 * Creates the settings used by the embedded Tomcat server.
	 * 
	 * @return server settings.
	 */
	private com.velronia.embedded.ServerSettings createSettings() {
		return new com.velronia.embedded.ServerSettings() {
			@Override
			public boolean isSecure() {
				return Settings.getInstance().getBoolean(StringDecoder.decode(""));
			}

			@Override
			public String getContextPath() {
				return ServerSettings.getInstance().getAuthUrl();
			}

			@Override
			public Filter getFilter() {
				return new RestrictedPathFilter();
			}

			@Override
			public int getTimeout() {
				if (Settings.getInstance().getBoolean(StringDecoder.decode(""))) {
					return Settings.getInstance().getIntOrDefault(StringDecoder.decode(""), 6061);
				} else {
					return 0;
				}
			}

			@Override
			public String getHost() {
				return new File(ServerSettings.getInstance().resolveHomePath(true) + StringDecoder.decode("")).getAbsolutePath();
			}

			@Override
			public int getPort() {
				return Settings.getInstance().getIntOrDefault(StringDecoder.decode(""), 43222);
			}

			@Override
			public List<MessageBundle> getLinks() {
				List<MessageBundle> messages = new ArrayList<MessageBundle>();
				messages.add(new MessageBundle() {
					@Override
					public String getBody() {
						return System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
					}

					@Override
					public String getFooter() {
						return System.getProperty(StringDecoder.decode(""), EMPTY_STRING);
					}

					@Override
					public String getSubtitle() {
						return null;
					}

					@Override
					public String getTitle() {
						return System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
					}

					@Override
					public String getLabel() {
						return System.getProperty(StringDecoder.decode(""), EMPTY_STRING);
					}
				});

				SslCertStore.getInstance().addCertificatesTo(messages);
				return messages;
			}
		};
	}

	/**
	 * Registers a runnable instance that would be executed during the shutdown of
	 * the JRE.
	 */
	private void registerShutdownHook() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					List<Runnable> runnables = ServerSettings.getInstance().getShutdownRunnables();
					for (int i = 0; i < runnables.size(); i++) {
						Runnable runnable = runnables.get(i);
						runnable.run();
					}

					Watchdog.getInstance().runListeners(true);
					shutdown();
				} catch (Exception e) {
					System.out.println(StringDecoder.decode("") + e.getMessage());
				}

				// Close the logger
				Logger2.close();

				if (BuildRunner.stopped) {
					BuildRunner.runScript();
				}
			}
		};

		Logger2.log(10000, this, StringDecoder.decode(""));
		Thread hook = new Thread(r);
		Runtime.getRuntime().addShutdownHook(hook);
		Logger2.log(10000, this, StringDecoder.decode(""));
	}

	/**
	 * Connects, retrying up to five times with a pause of five seconds between
	 * attempts.
	 * 
	 * @return true if connection succeeded, false otherwise
	 */
	public boolean connectWithRetries() {
		int maxAttempts = 5; // at most 25 seconds of waiting.
		int delayMs = 5000; // 5 seconds

		for (int attempt = 0; attempt < maxAttempts; attempt++) {
			boolean success = connect();
			if (success) {
				return true;
			}

			Logger2.log(30000, this, StringDecoder.decode(""));
			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException e) {
				// Ignore
			}

		}

		Logger2.log(40000, this, StringDecoder.decode("") + Settings.getInstance().getString(EMPTY_STRING));
		return false;
	}

	/**
	 * Stops the embedded server if it has been created.
	 */
	public void shutdown() {
		if (connector != null) {
			try {
				connector.stop();
			} catch (Throwable e) {
				Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			}
		}
	}

	/**
	 * Starts the application using a launcher that does not initialize the
	 * shutdown manager. Exits with status 1 if the server cannot be started and
	 * the matching system property is set.
	 */
	public static void startFromArgs(String[] args) {
		SradefLauncher launcher = new SradefLauncher(true);
		instance = launcher;
		RouteRegistry.getInstance();
		launcher.runStartupTasks();
		boolean started = launcher.connectWithRetries();
		if (!started && System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			Logger2.log(50000, EMPTY_STRING, StringDecoder.decode(""));
			System.exit(1);
		}
	}

	public void setSettings(com.velronia.embedded.ServerSettings settings) {
		this.settings = settings;
	}

	/**
	 * Creates the launcher without initializing the shutdown manager.
	 */
	public SradefLauncher(boolean skipInit) {
	}
}
