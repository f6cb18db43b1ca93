package com.velronia.sradef.config;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.codes.AbstractSettings;
import com.velronia.sradef.metadata.Setting;
import com.velronia.sradef.util.ProgramUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Singleton holding the server settings read from the configuration file.
 */
public class ServerConfig extends AbstractSettings {

	private boolean verbose;
	private String secondaryUrl;
	private String primaryUrl;
	private List<Setting> startupTasks = new ArrayList<>(10);
	private String logFile;
	private boolean autoStart;
	private String homeDir;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;

	private String password;
	private String authToken;
	private boolean standalone;
	private static final String EMPTY_VALUE = "";
	private String serverName;
	private String buildVersion;
	private String userName;
	private List<Setting> shutdownTasks = new ArrayList<>(10);
	private String configDir;
	private String sessionKey;
	private String host;
	private boolean proxyEnabled;
	private String licenseKey;

	private int threadCount;

	private String licenseId;
	private boolean trialMode;
	private String sourcePath;

	private int serverPort;

	private static ServerConfig instance = null;

	private String contextPath;
	private boolean secureMode;

	/**
	 * @return the port to listen on; 4401 when none is configured.
	 */
	public int getServerPort() {
		if (serverPort == 0) {
			serverPort = 4401;
		}
		return serverPort;
	}

	/**
	 * @return The name of the log file
	 */
	public String getLogFile() {
		return logFile;
	}

	/**
	 * @return the home directory followed by the program's full version label
	 */
	public String getFullUrl() {
		return homeDir + unnamed.A.j("") + ProgramUpdater.getInstance().getFullVersionLabel();
	}

	/**
	 * Builds a URL prefix from the scheme of the request and one of its headers.
	 * 
	 * @return the URL prefix, or an empty string when the controlling system property says so.
	 */
	public String buildRequestUrl(HttpServletRequest httpRequest) {
		String p = System.getProperty(unnamed.A.j(""), "");
		if (p.equals(unnamed.A.j(""))) {
			return "";
		}

		String s = (httpRequest.isSecure() ? unnamed.A.j("") : unnamed.A.j(""));
		String hostAndPort = unnamed.A.j("");

		s += unnamed.A.j("") + httpRequest.getHeader(hostAndPort) + "";
		return unnamed.A.j("") + s + unnamed.A.j("");
	}

	/**
	 * @param fallback
	 *            indicates if the base directory should be resolved from system properties.
	 * 
	 * @return the resolved base path.
	 */
	public String getResolvedProperty(boolean fallback) {
		if (fallback) {
			String baseDirectory = System.getProperty(unnamed.A.j(""), unnamed.A.j(""));
			if (baseDirectory.equals(unnamed.A.j(""))) {
				baseDirectory = "";
			} else
			{
				baseDirectory = getInstallDir();
			}
			if (baseDirectory != null && baseDirectory.length() > 0) {
				baseDirectory =
						System.getProperty(unnamed.A.j(""), baseDirectory + unnamed.A.j(""));
			} else {
				baseDirectory =
						System.getProperty(unnamed.A.j(""), System.getProperty(unnamed.A.j("")) + unnamed.A.j(""));
			}

			return baseDirectory;
		} else {
			return unnamed.A.j("");
		}
	}

	/**
	 * @return the configured tasks that it should perform when the system begins to start up.
	 */
	public List<Runnable> getStartupTasks() {
		return instantiateTasks(startupTasks, unnamed.A.j(""));
	}

	/**
	 * Private constructor; use {@link #getInstance()}.
	 */
	private ServerConfig() {
		loadSettings();
	}

	/**
	 * @param homeDir
	 *            the home directory
	 */
	public void setHomeDir(String homeDir) {
		this.homeDir = homeDir;
	}

	/**
	 * @return license key to be used
	 */
	public String getLicenseKey() {
		return this.licenseKey;
	}

	/**
	 * @return the primary URL
	 */
	public String getPrimaryUrl() {
		if (primaryUrl == null || primaryUrl.trim().length() == 0) {
			primaryUrl = "";
		}
		return primaryUrl;
	}

	/**
	 * @return the trialMode
	 */
	public boolean isTrialMode() {
		return trialMode;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		if (host == null || host.trim().length() == 0) {
			host = "";
		}
		return host;
	}

	/**
	 * @return the threadCount given through the configuration file; 2 when none is configured.
	 */
	public int getThreadCount() {
		if (threadCount == 0) {
			threadCount = 2;
		}
		return threadCount;
	}

	/**
	 * @return the context path
	 */
	public String getContextPath() {
		if (contextPath == null || contextPath.trim().length() == 0) {
			contextPath = "";
		}
		return contextPath;
	}

	/**
	 * @return the sessionKey
	 */
	public String getSessionKey() {
		return sessionKey;
	}

	/**
	 * @return the user name
	 */
	public String getUserName() {
		if (userName == null || userName.trim().length() == 0) {
			userName = "";
		}
		return userName;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		if (password == null || password.trim().length() == 0) {
			password = "";
		}
		return password;
	}

	/**
	 * @return the storage directory, relative to the installation directory when one is used.
	 */
	public File getStorageDir() {
		String directory =
				System.getProperty(unnamed.A.j(""), unnamed.A.j(""));
		if (directory.equals(unnamed.A.j(""))) {
			directory = "";
		} else {
			directory = getInstallDir();
		}
		if (directory.isEmpty()) {
			return new File(unnamed.A.j(""));
		} else {
			return new File(directory, unnamed.A.j(""));
		}
	}

	/**
	 * @return the authToken
	 */
	public String getAuthToken() {
		return authToken;
	}

	/**
	 * @return the identity built from host, port and user name
	 */
	public String getIdentity() {
		if (serverPort > 0) {
			return this.getHost() + unnamed.A.j("") + this.serverPort + ""
					+ this.getUserName() + unnamed.A.j("");
		} else {
			return this.getHost() + "" + this.getUserName() + unnamed.A.j("");
		}
	}

	private List<Runnable> instantiateTasks(List<Setting> cnfgTasks, String setting) {
		List<Runnable> arList = new ArrayList<>(cnfgTasks.size());
		for (int i = 0; i < cnfgTasks.size(); i++) {
			Setting configSetting = cnfgTasks.get(i);
			Class<?> clazz = null;
			try {
				clazz = Class.forName(configSetting.getValue());
				Object obj = clazz.newInstance();
				if (obj instanceof Runnable) {
					arList.add((Runnable) obj);
				} else {
					PerfLog.logAt(40000, this,
							setting + unnamed.A.j("") + configSetting.getValue()
									+ unnamed.A.j(""));
				}
			} catch (ClassNotFoundException e) {
				PerfLog.logAt(40000, this,
						setting + unnamed.A.j("")
								+ configSetting.getValue());
			} catch (Exception e) {
				PerfLog.logAt(40000, this,
						unnamed.A.j("") + setting + unnamed.A.j("")
								+ configSetting.getValue() + unnamed.A.j("") + e.getMessage());
			}
		}
		return arList;
	}

	/**
	 * @return the configured source path
	 */
	public String getSourcePath() {
		return sourcePath;
	}

	/**
	 * @return indicates whether the server should start itself automatically
	 */
	public boolean isAutoStart() {
		return autoStart;
	}

	/**
	 * @return the licenseId
	 */
	public String getLicenseId() {
		return licenseId;
	}

	/**
	 * @return the configurations directory
	 */
	public String getConfigDir() {
		return configDir;
	}

	/**
	 * Loads the settings from the configuration file and stores it in the class member fields.
	 * 
	 * @return returns <code>true</code> when the configuration was loaded.
	 */
	private boolean loadSettings() {
		String installDir = getHomeWithSeparator() + "";
		File configFile = new File(installDir);
		if (!configFile.exists()) {
			return false;
		}

		if (!(isConfigValid(installDir))) {
			return false;
		}

		try {
			homeDir = readString(unnamed.A.j(""));
			configDir = readValue(unnamed.A.j(""), "");
			proxyEnabled = !readString(unnamed.A.j("")).equals("");
			primaryUrl = readString(unnamed.A.j(""));
			contextPath = readString(unnamed.A.j(""));
			serverName = readString(unnamed.A.j(""));
			serverPort = readInt(unnamed.A.j(""), 4401);
			userName = readString(unnamed.A.j(""));
			password = readString(unnamed.A.j(""));
			host = readString(unnamed.A.j(""));
			secondaryUrl = readString(unnamed.A.j(""));
			threadCount = readInt(unnamed.A.j(""), 2);

			standalone = readString(unnamed.A.j("")).equals(unnamed.A.j(""));
			authToken = readValue(unnamed.A.j(""), unnamed.A.j(""));
			logFile = readString(unnamed.A.j(""));

			sourcePath = readString(unnamed.A.j(""));
			licenseKey = readString(unnamed.A.j(""));

			sessionKey = readString(unnamed.A.j(""));
			secureMode = readString(unnamed.A.j("")).equals(unnamed.A.j(""));
			trialMode = readString(unnamed.A.j("")).equals(unnamed.A.j(""));
			verbose = readString(unnamed.A.j("")).equals(unnamed.A.j(""));
			autoStart = readString(unnamed.A.j("")).equals(unnamed.A.j(""));
			buildVersion = readString(unnamed.A.j(""));
			licenseId = readString(unnamed.A.j(""));

			NodeList nodeList = null;
			Node node = null;

			node = findNode(unnamed.A.j(""), 3);
			nodeList = node.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node xmlNode = nodeList.item(i);
				if (xmlNode.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) xmlNode;
					Setting setting = new Setting();
					setting.setValue(element.getAttribute(""));
					if (element.hasAttribute(unnamed.A.j(""))) {
						setting.setEnabled(
								element.getAttribute(unnamed.A.j("")).equalsIgnoreCase(unnamed.A.j("")));
					} else {
						setting.setEnabled(false);
					}
					startupTasks.add(setting);
				}
			}

			node = findNode(unnamed.A.j(""), 3);
			nodeList = node.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node xmlNode = nodeList.item(i);
				if (xmlNode.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) xmlNode;
					Setting setting = new Setting();
					setting.setValue(element.getAttribute(""));
					setting.setEnabled(false);
					shutdownTasks.add(setting);
				}
			}

			return true;

		} catch (Exception e) {
			PerfLog.logAt(40000, this, e.getMessage());
			return false;
		}
	}

	/**
	 * @param autoStart
	 *            <code>true</code> to automatically start the server.
	 */
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	/**
	 * @return the shared instance of this class, created on first use.
	 */
	public static ServerConfig getInstance() {
		if (instance == null) {
			instance = new ServerConfig();
		}
		return instance;
	}

	/**
	 * @return whether secure mode is on. The value is read from the configuration file
	 */
	public boolean isSecureMode() {
		return secureMode;
	}

	/**
	 * @return whether the configuration file exists
	 */
	public boolean hasConfigFile() {
		return (new File(unnamed.A.j(""))).exists();
	}

	/**
	 * @param fallback
	 *            passed on to {@link #getResolvedProperty(boolean)}.
	 * 
	 * @return the resolved base path followed by several sub directories, ending with a separator.
	 */
	public String buildPathString(boolean fallback) {
		String value = getResolvedProperty(fallback) + FileUtils2.SEPARATOR + unnamed.A.j("") + FileUtils2.SEPARATOR
				+ unnamed.A.j("") + FileUtils2.SEPARATOR + unnamed.A.j("") + FileUtils2.SEPARATOR;
		return value;
	}

	/**
	 * @return the name of the server, or a default name when none is configured.
	 */
	public String getServerName() {
		if (serverName == null || serverName.trim().length() == 0) {
			return unnamed.A.j("");
		}
		return serverName;
	}

	/**
	 * @return the installation directory followed by a separator
	 */
	public String getHomeWithSeparator() {
		return getInstallDir() + "" + FileUtils2.SEPARATOR;
	}

	/**
	 * @return the secondary URL, or a default value when none is configured.
	 */
	public String getSecondaryUrl() {
		if (secondaryUrl == null || secondaryUrl.trim().length() == 0) {
			return unnamed.A.j("");
		}
		return secondaryUrl;
	}

	/**
	 * @return the part of the source path up to and including its last slash
	 */
	public String getSourceDir() {
		if (sourcePath == null) {
			return "";
		}
		int lastSlash = sourcePath.lastIndexOf('/');
		if (lastSlash > 0) {
			return sourcePath.substring(0, lastSlash + 1);
		}
		return "";
	}

	/**
	 * @return the application version.
	 */
	public String getBuildVersion() {
		return this.buildVersion;
	}

	/**
	 * @return whether the proxy is enabled
	 */
	public boolean isProxyEnabled() {
		return proxyEnabled;
	}

	/**
	 * @return the configured tasks that it should perform when it is time for the system to be
	 *         terminated.
	 */
	public List<Runnable> getShutdownTasks() {
		return instantiateTasks(shutdownTasks, unnamed.A.j(""));
	}

	/**
	 * @return the home directory
	 */
	public String getHomeDir() {
		return homeDir;
	}

	/**
	 * Determines the installation directory from an environment variable or a system property.
	 * 
	 * @return the installation location; otherwise, an empty string.
	 */
	public String getInstallDir() {
		String installDir = System.getenv(unnamed.A.j(""));

		if (installDir == null) {
			installDir = "";
		}
		String setting = System.getProperty(unnamed.A.j(""), installDir);
		if (setting.isEmpty()) {
			return setting;
		} else {
			if (setting.endsWith("") || setting.endsWith(unnamed.A.j(""))) {
				return setting;
			} else {
				return setting + FileUtils2.SEPARATOR;
			}
		}
	}

	/**
	 * @return whether the server runs standalone.
	 */
	public boolean isStandalone() {
		return standalone;
	}

	/**
	 * @return whether to show additional information in the log file
	 */
	public boolean isVerbose() {
		return verbose;
	}

}
