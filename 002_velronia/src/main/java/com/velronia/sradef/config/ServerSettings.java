package com.velronia.sradef.config;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.errors.ConfigException;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The server's named settings (name, value and type), kept in the configuration file that
 * ConfigFileStore reads and writes in the home directory. Values of the names registered with
 * registerKey are stored encrypted.
 */
public class ServerSettings {

	private static final String EMPTY = "";
	private static final String FLAGS = "flags";

	private static ServerSettings instance;

	private final Map<String, ConfigParameter> settings = new LinkedHashMap<String, ConfigParameter>();
	private final Set<String> encryptedNames = new HashSet<String>();

	protected ServerSettings() {
	}

	public static synchronized ServerSettings getInstance() {
		if (instance == null) {
			instance = new ServerSettings();
			new ConfigFileStore(instance.encryptedNames).loadParameters(instance);
		}
		return instance;
	}

	public Map<String, ConfigParameter> getSettingsMap() {
		return settings;
	}

	/**
	 * Writes all settings to the configuration file.
	 */
	public synchronized boolean save() {
		return new ConfigFileStore(encryptedNames).saveParameters(this);
	}

	/**
	 * Keeps the value of the name encrypted in the file from now on.
	 */
	public void registerKey(String name) {
		encryptedNames.add(name);
	}

	// ---------------------------------------------------------------- reading

	public boolean containsKey(String name) {
		return settings.containsKey(name);
	}

	public boolean hasKey(String name) {
		return containsKey(name);
	}

	/**
	 * True if the setting is there and not empty.
	 */
	public boolean hasValue(String name) {
		return getRawString(name).trim().length() > 0;
	}

	/**
	 * The value as stored, "" if there is none.
	 */
	public String getRawString(String name) {
		ConfigParameter p = settings.get(name);
		return p == null || p.getValue() == null ? EMPTY : p.getValue();
	}

	public String getValue(String name) {
		return getRawString(name);
	}

	public String getString(String name) {
		return getRawString(name);
	}

	public String getString(String name, String defaultValue) {
		ConfigParameter p = settings.get(name);
		return p == null || p.getValue() == null ? defaultValue : p.getValue();
	}

	public int getInt(String name, int defaultValue) {
		return (int) getLong(name, (long) defaultValue);
	}

	public long getLong(String name, long defaultValue) {
		try {
			return Long.parseLong(getRawString(name).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public long getLongValue(String name) {
		return getLong(name, 0L);
	}

	/**
	 * True if the value is "true" (any case).
	 */
	public boolean getBoolean(String name) {
		return Boolean.parseBoolean(getRawString(name).trim());
	}

	/**
	 * True if the setting is switched on, as getBoolean.
	 */
	public boolean isUnset(String name) {
		return getBoolean(name);
	}

	/**
	 * True if all the bits are set in the flags setting.
	 */
	public boolean isFlagSet(long bits) {
		return (getLongValue(FLAGS) & bits) == bits;
	}

	// ---------------------------------------------------------------- writing

	/**
	 * Adds the setting, or replaces it if it is there.
	 */
	public synchronized void addSetting(String name, String value, short type) {
		ConfigParameter p = new ConfigParameter();
		p.setName(name);
		p.setValue(value == null ? EMPTY : value);
		p.setType(type);
		settings.put(name, p);
	}

	public void addValue(String name, String value, short type) {
		addSetting(name, value, type);
	}

	/**
	 * Sets the value of a setting that is there; false if there is none.
	 */
	public synchronized boolean updateExisting(String name, String value) throws CheckedWrapperException {
		if (value == null) {
			throw new CheckedWrapperException(name);
		}
		ConfigParameter p = settings.get(name);
		if (p == null) {
			return false;
		}
		p.setValue(value);
		return true;
	}

	public boolean updateValue(String name, String value) throws ConfigException {
		try {
			return updateExisting(name, value);
		} catch (CheckedWrapperException e) {
			throw new ConfigException(e.getMessage(), e);
		}
	}

	/**
	 * Sets the value, adding the setting with the type if it is not there.
	 */
	public synchronized void setValue(String name, String value, short type) throws CheckedWrapperException {
		if (!updateExisting(name, value)) {
			addSetting(name, value, type);
		}
	}

	/**
	 * Sets or clears the bits in the flags setting.
	 */
	public synchronized void updateFlags(long bits, boolean set) {
		long flags = getLongValue(FLAGS);
		flags = set ? flags | bits : flags & ~bits;
		ConfigParameter p = settings.get(FLAGS);
		if (p == null) {
			addSetting(FLAGS, String.valueOf(flags), ConfigParameter.TYPE_INTEGER);
		} else {
			p.setValue(String.valueOf(flags));
		}
	}
}
