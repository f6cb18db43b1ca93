package com.velronia.sradef.cache;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.SettingsFile;
import com.velronia.watchdog.api.KennelKeeper;

import unnamed.StringDecoder;

public abstract class LicenseCheck {

	/**
	 * The actual license validity check
	 * 
	 * @return true if the license was confirmed, false otherwise
	 */
	public boolean checkLicense() {

		SettingsFile settingsFile = new SettingsFile();

		// Not more than once a week
		if (settingsFile.getTimestamp() > System.currentTimeMillis() - 604800000)
			return false;

		// This to determine whether we are licensed or not
		if (!settingsFile.isEnabled() || settingsFile.getExtraInfo() == null || settingsFile.getExtraInfo().length() <= 0)
			return false;

		// Has our license expired?
		KennelKeeper licenseKeeper = new KennelKeeper();

		if (!isNotExpired()) {

			try {
				Logger2.log(20000, this, StringDecoder.decode(""));
				licenseKeeper.deleteAccount(settingsFile.getExtraInfo());
			} catch (AppException e) {
				Logger2.log(30000, this, StringDecoder.decode("") + e.getMessage());
			}

			// Clear the stored account in our persistence file.
			settingsFile.setExtraInfo("");
			settingsFile.setEnabled(false);
			settingsFile.save();

			return false; // License has expired
		}

		// If it has not expired, keep refreshing the company name and expiry
		// date.
		try {
			if (!licenseKeeper.updateSerialCompanyAndSupportExp(settingsFile.getExtraInfo(), getCompanyName(), getSerial(), getExpiryTime())) {

				settingsFile.setExtraInfo("");
				settingsFile.setEnabled(false);
				settingsFile.save();

				Logger2.log(20000, this, StringDecoder.decode(""));
				return false;
			}

			settingsFile.setTimestamp(System.currentTimeMillis());
			settingsFile.save();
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

		SettingsFile settingsFile = new SettingsFile();

		// This to determine whether we are licensed or not
		if (!settingsFile.isEnabled() || settingsFile.getExtraInfo().trim().length() == 0)
			return;

		settingsFile.setTimestamp(System.currentTimeMillis() - 2592000000L);
		settingsFile.save();
	}
}
