/*
 * Stand-in for the licence state checker of the first folder (com.velronia.wefmanager.state), the
 * same licence and subscription manager as com.velronia.wefmanager.license.LicenseManager under its
 * other name: it refuses as that one does (never licensed, no users, no trial).
 */
package com.velronia.wefmanager.state;

import com.velronia.wefmanager.license.LicenseManager;

public class ServerStateChecker extends LicenseManager {

	/** always true: the licence limits are in force */
	public boolean isActive() {
		return true;
	}

	/** always true: no trial is granted */
	public boolean isTrialUsed() {
		return true;
	}
}
