package com.velronia.sradef.model;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.errors.ConfigException;
import com.velronia.sradef.config.ServerSettings;

/**
 * The server's named settings under the names the first folder's classes call. They are the
 * same settings as com.velronia.sradef.config.ServerSettings, which keeps and stores them.
 */
public class Settings {

	private static Settings instance;

	private final ServerSettings store;

	private Settings(ServerSettings store) {
		this.store = store;
	}

	public static synchronized Settings getInstance() {
		if (instance == null) {
			instance = new Settings(ServerSettings.getInstance());
		}
		return instance;
	}

	public boolean saveSettings() {
		return store.save();
	}

	public boolean hasParameter(String name) {
		return store.containsKey(name);
	}

	public boolean hasFlag(String name) {
		return store.hasValue(name);
	}

	public String getString(String name) {
		return store.getRawString(name);
	}

	public String getValue(String name) {
		return store.getRawString(name);
	}

	public String getString(String name, String defaultValue) {
		return store.getString(name, defaultValue);
	}

	public String getValue(String name, String defaultValue) {
		return store.getString(name, defaultValue);
	}

	public int getIntOrDefault(String name, int defaultValue) {
		return store.getInt(name, defaultValue);
	}

	public int getInt(String name, int defaultValue) {
		return store.getInt(name, defaultValue);
	}

	public long getLongOrDefault(String name, long defaultValue) {
		return store.getLong(name, defaultValue);
	}

	public long getLong(String name) {
		return store.getLongValue(name);
	}

	public boolean getBoolean(String name) {
		return store.getBoolean(name);
	}

	public boolean isEnabled(String name) {
		return store.getBoolean(name);
	}

	public void addParameter(String name, String value, short type) {
		store.addSetting(name, value, type);
	}

	/**
	 * Sets the value of a setting that is there; false if there is none.
	 */
	public boolean setValue(String name, String value) throws ConfigException {
		return store.updateValue(name, value);
	}

	/**
	 * Sets the value, adding the setting with the type if it is not there.
	 */
	public void putParameter(String name, String value, short type) throws ConfigException {
		try {
			store.setValue(name, value, type);
		} catch (CheckedWrapperException e) {
			throw new ConfigException(e.getMessage(), e);
		}
	}

	public void setValue(String name, String value, short type) throws ConfigException {
		putParameter(name, value, type);
	}

	/**
	 * Sets or clears the bits in the flags setting.
	 */
	public void adjustLong(long bits, boolean set) {
		store.updateFlags(bits, set);
	}
}
