package com.velronia.wefmanager.util;

import com.velronia.core.log.Logger2;
import com.velronia.errors.AppException;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.util.ProgramUpdater;
import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.core.EmailSender;
import com.velronia.wefmanager.core.LicenseManager;

import unnamed.StringDecoder;

/**
 * Tells the administrator by mail about a newer build and about the end of the support period.
 */
public class AutoUpdater {

	private static AutoUpdater instance = null;

	public static synchronized AutoUpdater getInstance() {
		if (instance == null) {
			instance = new AutoUpdater();
		}
		return instance;
	}

	private AutoUpdater() {
	}

	/**
	 * Mails the administrator when a build newer than the running one is available.
	 * @param always mail also when there is no newer build
	 */
	public void sendNotificationForUpdate(boolean always) {
		ProgramUpdater updater = ProgramUpdater.getInstance();
		boolean newer = false;
		try {
			newer = updater.checkForNewerBuild();
		} catch (AppException e) {
			Logger2.log(30000, this, StringDecoder.decode("") + e.getMessage());
		}
		if (!newer && !always) {
			return;
		}
		mailAdmin(StringDecoder.decode("") + updater.getFullVersionLabel(),
				StringDecoder.decode("") + updater.getLatestBuild());
	}

	/**
	 * Mails the administrator when the licence manager reports the support period ending (or ended) within
	 * the reminder window.
	 * @return 1 when the administrator was told, 0 when there is nothing to tell, -1 when the expiry can't be read
	 */
	public int notifyAdminAboutSupportExpiration() {
		try {
			if (!LicenseManager.getInstance().checkExpiry(true)) {
				return 0;
			}
		} catch (AppException e) {
			Logger2.log(30000, this, StringDecoder.decode("") + e.getMessage());
			return -1;
		}
		mailAdmin(StringDecoder.decode(""),
				StringDecoder.decode("") + FileUtils2.formatDate(LicenseManager.getInstance().refreshExpiry(false)));
		return 1;
	}

	private void mailAdmin(String subject, String body) {
		new EmailSender().sendAdminEmail(Settings.getInstance().getString(StringDecoder.decode("")), subject, body);
	}
}
