/*
 * Caches the license level and the allowed user count, loading both when the singleton is created
 * and again on reload. The level comes from LicenseChecker and the limit from the userCount
 * setting. The limit becomes Integer.MAX_VALUE when the setting is missing or when
 * ServerStateChecker reports status 1. isPro and isStandard compare the cached level with the
 * LEVEL constants.
 */
package com.velronia.wefmanager.listing;

import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.core.LicenseChecker;
import com.velronia.wefmanager.state.ServerStateChecker;

public class LicenseState {

	/**
	 * -1 marks a level not yet loaded, and getLevel loads when it sees it.
	 */
	private int level = -1;
	private static LicenseState instance = null;

	public static final byte LEVEL_NONE = 0;
	public static final byte LEVEL_BASIC = 1;
	public static final byte LEVEL_STANDARD = 2;
	public static final byte LEVEL_PRO = 3;
	/**
	 * Because isPro and isStandard use >=, LEVEL_UNLIMITED (100) passes both checks.
	 */
	public static final byte LEVEL_UNLIMITED = 100;

	/**
	 * Integer.MAX_VALUE means no user limit.
	 */
	private int userLimit = Integer.MAX_VALUE;

	/**
	 * Loads the license level and the allowed user count.
	 */
	public void loadLicense() {
		level = new LicenseChecker().getLicenseStatus(true);
		userLimit = Settings.getInstance().getIntOrDefault("userCount", Integer.MAX_VALUE);
		
		if (new ServerStateChecker().getLicenseStatus() == 1) {
			userLimit = Integer.MAX_VALUE;
	}

	}

	/*
	 * Returns the license level, loading it first if it has not been loaded.
	 */
	public int getLevel() {
		if (level == -1) {
			loadLicense();
		}
		return level;
	}

	public static LicenseState getInstance() {

		if (instance == null) {
			instance = new LicenseState();
		}
		return instance;
	}



	public int getUserLimit() {
		return userLimit;
	}

	public void reload() {
		loadLicense();
	}

	public boolean isPro() {
		if (this.level >= LEVEL_PRO) {
			return true;
		}

		return false;
	}

	private LicenseState() {
		loadLicense();
	}

	public boolean isStandard() {
		if (this.level >= LEVEL_STANDARD) {
			return true;
		}

		return false;
	}

}
