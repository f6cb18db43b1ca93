package com.velronia.wefmanager.service;

import com.velronia.sradef.config.ServerSettings;

import java.sql.Connection;

/**
 * Stores the bits of the server's flags setting that a configuration page sets or clears.
 */
public class SettingsStore {

	private static SettingsStore instance;

	public static synchronized SettingsStore getInstance() {
		if (instance == null) {
			instance = new SettingsStore();
		}
		return instance;
	}

	/**
	 * Sets (or clears) the bits in the server's flags setting and writes the settings.
	 * @param connection the page's database connection; the flags live in the settings file, so it is not used
	 * @return false when the settings could not be written
	 */
	public boolean save(Connection connection, long bits, boolean set) {
		ServerSettings.getInstance().updateFlags(bits, set);
		return ServerSettings.getInstance().save();
	}
}
