package com.velronia.sradef.cache;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.config.ConfigFile;
import com.velronia.watchdog.api.KennelKeeper;

import unnamed.StringDecoder;

public abstract class LicenseCheck {

	/**
	 * The actual license validity check
	 * 
	 * @return true if the license was confirmed, false otherwise
	 */
	public boolean checkLicense() {

		ConfigFile settingsFile = new ConfigFile();

		// Not more than once a week
		if (settingsFile.getLastModified() > System.currentTimeMillis() - 604800000)
			return false;

		// This to determine whether we are licensed or not
		if (!settingsFile.isEnabled() || settingsFile.getSecondaryValue() == null || settingsFile.getSecondaryValue().length() <= 0)
			return false;

		// Has our license expired?
		KennelKeeper licenseKeeper = new KennelKeeper();

		if (!isNotExpired()) {

			try {
				Logger2.log(20000, this, StringDecoder.decode(""));
				licenseKeeper.deleteAccount(settingsFile.getSecondaryValue());
			} catch (AppException e) {
				Logger2.log(30000, this, StringDecoder.decode("") + e.getMessage());
			}

			// Clear the stored account in our persistence file.
			settingsFile.setSecondaryValue("");
			settingsFile.setEnabled(false);
			settingsFile.saveToFile();

			return false; // License has expired
		}

		// If it has not expired, keep refreshing the company name and expiry
		// date.
		try {
			if (!licenseKeeper.updateSerialCompanyAndSupportExp(settingsFile.getSecondaryValue(), getCompanyName(), getSerial(), getExpiryTime())) {

				settingsFile.setSecondaryValue("");
				settingsFile.setEnabled(false);
				settingsFile.saveToFile();

				Logger2.log(20000, this, StringDecoder.decode(""));
				return false;
			}

			settingsFile.setLastModified(System.currentTimeMillis());
			settingsFile.saveToFile();
			Logger2.log(20000, this, StringDecoder.decode(""));
			return true;

		} catch (AppException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}

		return false;
	}

	/**
	 * @return serial number for SRADEF
	 */
	protected abstract String getSerial();

	/**
	 * @return the pre-determined expiry date for SRADEF
	 */
	protected abstract long getExpiryTime();

	/**
	 * This process is used to check if the current date is older than expiry time.
	 * The expiry time "0" means no expiry time across the board. So if we have zero expiry time, <br/>
	 * it is evaluated differently 
	 * 
	 * @return true is not expired, false otherwise
	 */
	protected boolean isNotExpired() {
		long expiryTime = getExpiryTime();

		// No expiry time or an expiry time set in the future
		if (expiryTime == 0 || expiryTime > System.currentTimeMillis())
			return true;
		
		return false;
	}

	/**
	 * @return the company name
	 */
	protected abstract String getCompanyName();

	/**
	 * Moves the time of the last check back by thirty days.
	 */
	public void backdateLastCheck() {

		ConfigFile settingsFile = new ConfigFile();

		// This to determine whether we are licensed or not
		if (!settingsFile.isEnabled() || settingsFile.getSecondaryValue().trim().length() == 0)
			return;

		settingsFile.setLastModified(System.currentTimeMillis() - 2592000000L);
		settingsFile.saveToFile();
	}
}
