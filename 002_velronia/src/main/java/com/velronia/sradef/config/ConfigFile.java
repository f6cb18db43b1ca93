package com.velronia.sradef.config;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.codes.PropertiesReader;
import com.velronia.codes.PropertiesWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Handles reading and writing the domain configuration file.
 */
public class ConfigFile {

	private static final String N_EMAIL_KEY = "nEmail";
	private static final String PORT_KEY = "port";
	private static final String EMPTY_PATH = "";
	private static final String ENABLED_KEY = "enabled";
	private static final String BOUNDARY_KEY = "boundary";

	/**
	 * A friendly label for the domain.
	 */
	private String label;

	private int port;

	private boolean boundaryEnabled = true;

	private boolean enabled;

	private long lastModified;

	/**
	 * Indicates if the file was loaded or not.
	 */
	private boolean loaded;

	/**
	 * The email address to notify.
	 */
	private String notifyEmail;

	private String secondaryValue;

	private static final String EMPTY_DEFAULT = "";
	private static final String EMPTY_TEXT = "";

	/**
	 * Default constructor. Loads the values from the configuration file.
	 */
	public ConfigFile() {
		loaded = loadFromFile();
		if (!loaded) {
			notifyEmail = EMPTY_DEFAULT;
		}
	}

	/**
	 * @return returns the friendly label.
	 */
	public String getLabel() {
		return this.label;
	}

	public void setBoundaryEnabled(boolean value) {
		boundaryEnabled = value;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setSecondaryValue(String secondaryValue) {
		this.secondaryValue = secondaryValue;
	}

	/**
	 * @return whether boundary is enabled.
	 */
	public boolean isBoundaryEnabled() {
		return boundaryEnabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public String getSecondaryValue() {
		return secondaryValue;
	}

	/**
	 * @param value
	 *            the port number.
	 */
	public void setPort(int value) {
		port = value;
	}

	/**
	 * @return the enabled flag.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return true when the values were successfully loaded.
	 */
	protected boolean loadFromFile() {
		File file = getConfigFile();
		if (!file.exists()) {
			return false;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			PerfLog.logAt(40000, this,
					unnamed.A.j("") + file + unnamed.A.j("") + e.getMessage());
			return false;
		}
		PropertiesReader reader = new PropertiesReader(fis);
		if (reader.isLoaded()) {
			this.boundaryEnabled = reader.getValue(BOUNDARY_KEY).equals(unnamed.A.j(""));
			this.enabled = reader.getValue(ENABLED_KEY).equals(unnamed.A.j(""));
			this.label = reader.getValue("");
			this.lastModified = FileUtils2.parseLong(reader.getValue(""), 0);
			this.notifyEmail = reader.getValue(N_EMAIL_KEY);
			this.port = FileUtils2.parseInt(reader.getValue(PORT_KEY), 0);
			this.secondaryValue = reader.getValue("");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Saves the values to the disk.
	 * 
	 * @return true if everything was saved; otherwise, false.
	 */
	public boolean saveToFile() {

		File file = getConfigFile();

		PropertiesWriter writer = new PropertiesWriter(unnamed.A.j(""));
		writer.addBooleanElement(BOUNDARY_KEY, this.boundaryEnabled);
		writer.addBooleanElement(ENABLED_KEY, this.enabled);
		writer.addTextElement("", label);
		writer.addLong("", this.lastModified);
		writer.addTextElement(N_EMAIL_KEY, this.notifyEmail);
		writer.addLong(PORT_KEY, port);
		writer.addTextElement("", secondaryValue);
		return writer.save(file);
	}

	/**
	 * @return the loaded
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return this.port;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @param notifyEmail
	 *            the email address to notify.
	 */
	public void setNotifyEmail(String notifyEmail) {
		this.notifyEmail = notifyEmail;
	}

	/**
	 * @return the location of the file to read from.
	 */
	protected File getConfigFile() {
		return new File(ServerConfig.getInstance().getHomeWithSeparator(),
				unnamed.A.j(""));
	}

	/**
	 * @return the email address to notify.
	 */
	public String getNotifyEmail() {
		return notifyEmail;
	}
}
