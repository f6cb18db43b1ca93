package com.velronia.wefmanager.actions2;

import com.velronia.util.NetworkAddresses;
import com.velronia.sradef.actions.WatchdogSetupPage;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.license.LicenseManager;
import com.velronia.wefmanager.support.LicenseChecker;
import com.velronia.watchdog.api.KennelKeeper;

import java.util.GregorianCalendar;

/**
 * Supplies the registration time and server details for the watchdog setup.
 */
public class LicenseInfo extends WatchdogSetupPage {

	@Override
	public long getRegistrationTime() {
		
		// Automatically ready if product is licensed
		LicenseManager lmSturdy = new LicenseManager();
		if (lmSturdy.isLicensed()) {
			return 0;  // This is already in the past
		} 
		
		int status = new com.velronia.wefmanager.core.LicenseChecker().getLicenseStatus(true);
		if (status != 3 ) {
			return new GregorianCalendar(2000, 1, 1).getTimeInMillis();
		}

		// Validate the last check time
		boolean forceCheck = LicenseChecker.getInstance().getLastCheck() < (System.currentTimeMillis() - 3600000L);
		
		// Extract expiration time
		long registrationTime =  LicenseChecker.getInstance().getExpiryTime(forceCheck);
		
		// Determine the right expiration time to return
		if ( registrationTime < 100000 )  {
			return new GregorianCalendar(2000, 1, 1).getTimeInMillis();
		} else {
			return registrationTime;
		}

	}
	
	@Override
	protected String getServerName() {
		return unnamed.A.j("") + NetworkAddresses.getLocalHostName();
	}

	@Override
	protected String getProductName() {
		return ServerSettings.getInstance().getRawString("company");
	}

	@Override
	protected KennelKeeper.WatchdogServerType getServerType() {
		return KennelKeeper.WatchdogServerType.wst_SynaMan;
	}
	@Override
	protected String getContactEmail() {
		return ServerSettings.getInstance().getRawString("");
	}

	@Override
	protected boolean isSetupEnabled() {
		int status = new com.velronia.wefmanager.core.LicenseChecker().getLicenseStatus(true);
		// Product is not properly licensed
		if (status != 3 ) {
			return false;
		}

		LicenseManager lm = new LicenseManager();
		if (lm.isLicensed()) return true;
		
		if (getRegistrationTime() > System.currentTimeMillis()) return true;
		return false;
	}


}
