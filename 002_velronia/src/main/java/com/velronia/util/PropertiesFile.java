package com.velronia.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import com.velronia.perflog.PerfLog;
import com.velronia.watchdog.MonitoredTask;
import com.velronia.watchdog.Watchdog;

import unnamed.Strings;

/**
 * Reads and writes a properties file and loads its entries into the system properties.
 */
public class PropertiesFile {
	private static String lastLoadedProperty = "";

	private static File file = new File("", Strings.decode(""));

	public static File getFile() {
		return file;
	}

	public static void setFile(File _file) {
		file = _file;
	}
	
	public boolean fileExists(){
		return file.exists();
	}

	public String getLastLoadTimeText(){
		String s = "";
		try {
			long time = Long.parseLong(System.getProperty(lastLoadedProperty, ""));
			s = FileUtils2.formatTime(time);
		} catch (Throwable th) {
			PerfLog.logAt(40000, this, Strings.decode("") + th.getMessage());
		}
		return s;
	}

	/**
	 * Loads the values of the property
	 */
	public String loadProperty(String key) {
		Properties p = new Properties();
		if (fileExists() == true) {
			try {
				InputStream in = new BufferedInputStream(new FileInputStream(file));
				p.load(in);
				in.close();
			} catch (Throwable th) {
				PerfLog.logAt(40000, this, Strings.decode("") + th.getClass().getName() + Strings.decode("") + th.getMessage());
				return null;
			}
			return p.getProperty(key);
		}
		return null;
	}

	/**
	 * Saves the specified property with it's value into the file. If the file does not exist, it is created.
	 * Optionally it also sets the value of the single property into System properties for immediate access
	 * 
	 * @param prop Properties to change in the property file
	 * @param value Value for the property
	 * @param setInSystem whether the property is also set into the System properties
	 * @return true if the save was a success, else false
	 */
	public boolean saveProperty(String prop, String value, boolean setInSystem) {
		Properties p = new Properties();
		if (fileExists() == true) {
			try {
				InputStream in = new BufferedInputStream(new FileInputStream(file));
				p.load(in);
				in.close();
			} catch (Throwable th) {
				PerfLog.logAt(40000, this, Strings.decode("") + th.getClass().getName() + Strings.decode("") + th.getMessage());
				return false;
			}
		}
		p.setProperty(prop, value);
		if (setInSystem) {
			System.setProperty(prop, value);
		}
		try {
			OutputStream ot = new FileOutputStream(file);
			p.store(ot, Strings.decode(""));
			ot.close();
		} catch (Throwable th) {
			PerfLog.logAt(40000, this, Strings.decode("") + th.getClass().getName() + Strings.decode("") + th.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Checks whether the properties file was modified since it was last loaded
	 * 
	 */
	private boolean isModifiedSinceLoad() {
		if (file.exists() == false) {
			return false;
		}

		try {
			long lastLoadTime = Long.parseLong(System.getProperty(lastLoadedProperty, ""));
			if (file.lastModified() > lastLoadTime) {
				return true;
			}
		} catch (Throwable th) {
			PerfLog.logAt(40000, this, Strings.decode("") + th.getMessage());
		}
		return false;
	}

	/**
	 * Loads the properties file, or logs a warning if it is missing while the alternative file exists
	 */
	public void loadOrWarn() {
		if (file.exists() == false) {
			File altFile = new File("", Strings.decode(""));
			if (altFile.exists()) {
				PerfLog.logAt(30000, this, Strings.decode(""));
			}
		} else {
			loadIntoSystem();
		}
	}

	/**
	 * Registers a watchdog task that checks if the properties file was modified and loads it into the system if
	 * necessary
	 */
	public void registerReloader() {
		Watchdog.getInstance().addTask(new MonitoredTask() {
			@Override
			public String getName2() {
				return Strings.decode("");
			}

			@Override
			public void setRunning(boolean flag) {
				reloadIfModified();
			}
		});
	}

	/**
	 * Loads the properties file if it is modified and updated
	 */
	public boolean reloadIfModified() {
		if (isModifiedSinceLoad() == false) {
			return false;
		}
		loadIntoSystem();
		return true;
	}

	/**
	 * Loads all properties of the file into the system properties
	 */
	private void loadIntoSystem() {
		// Load into system the properties
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			System.getProperties().load(in);
			in.close();

			// Log last loaded time
			System.setProperty(lastLoadedProperty, "" + System.currentTimeMillis());

		} catch (IOException th) {
			PerfLog.logAt(40000, this, Strings.decode(""));
		}
	}
}
