package com.velronia.wefmanager.model;

import com.velronia.sradef.config.ServerSettings;

/**
 * A class used for storing the current state of the license. This is a singleton
 */
public class LicenseState {
	
	public static final byte MAX_LEVEL = 100;
	public static final byte LEVEL_FREE = 0;
	public static final byte LEVEL_BASIC = 1;
	public static final byte LEVEL_PRO = 2;
	public static final byte LEVEL_ENTERPRISE = 3;
	

	private int userLimit = Integer.MAX_VALUE;
	private int licenseLevel = -1;	// -1 means we don't know yet
	private static LicenseState instance = null; 
	
	/**
	 * Constructor
	 */
	private LicenseState() {
		this.loadLicense();
	}

	/**
	 * Repeats the process of loading the license
	 */
	public void reload() {
		this.loadLicense();
	}
	
	public int getLicenseLevel() {
		if (licenseLevel == -1) this.loadLicense();
		return licenseLevel;
	}
	
	public int getUserLimit() {
		return userLimit;
	}

	/**
	 * @return - The singleton
	 */
	public static LicenseState getInstance() {
		if (instance == null) instance = new LicenseState();
		return instance;
	}
	
	/**
	 * Loads the current license level and user limit
	 */
	public void loadLicense() {
		this.licenseLevel = new com.velronia.wefmanager.core.LicenseChecker().getLicenseStatus(true);
		this.userLimit = ServerSettings.getInstance().getInt("userCount", Integer.MAX_VALUE);
		
		int licenseStatus = new com.velronia.wefmanager.license.LicenseManager().getLicenseStatus();
		if (licenseStatus == 1) {
			this.userLimit = Integer.MAX_VALUE;
		}
	}
	
	/**
	 * @return - True if the current license level is at the <code>Enterprise</code> level or above
	 */
	public boolean isAtLeastEnterprise() {
		if (licenseLevel >= LEVEL_ENTERPRISE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return - True if the current license level is at the <code>Pro</code> level or above
	 */
	public boolean isAtLeastPro() {
		if (licenseLevel >= LEVEL_PRO) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * @return - True if the current license level is at the <code>Enterprise</code> level or above
	 * (the first folder's LicenseState.isPro())
	 */
	public boolean isLicensed() {
		return isAtLeastEnterprise();
	}

	/**
	 * @return - True if the current license level is at the <code>Enterprise</code> level or above;
	 * the project page shows its licensed options then (the first folder's FolderPage asks isPro() there)
	 */
	public boolean isRestricted() {
		return isAtLeastEnterprise();
	}
}
