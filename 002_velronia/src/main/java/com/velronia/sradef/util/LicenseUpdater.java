package com.velronia.sradef.util;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ConfigFile;
import com.velronia.watchdog.api.KennelKeeper;

import unnamed.StringDecoder;

public abstract class LicenseUpdater {

	protected abstract String getCompanyName();
	protected abstract String getSupportTier();
	protected abstract long getSupportExpiryTime();
	
	protected boolean isSupportActive() {
		long exp = getSupportExpiryTime();
		if (exp == 0) return true;
		return exp > System.currentTimeMillis();
	}
	
	/**
	 * Checks the stored serial with KennelKeeper, at most once a week. 
	 * @return true only if the serial was confirmed by this call; false if the
	 *  check was skipped, failed, or the stored serial was cleared
	 */
	public boolean renewLicense() {
		ConfigFile cfg = new ConfigFile();
		if (cfg.getLastModified() > System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000) ) {
			return false;
		}
		
		if (cfg.isEnabled() && cfg.getSecondaryValue() != null && cfg.getSecondaryValue().length() > 0) {
			KennelKeeper kennelKeeper = new KennelKeeper();
			
			if (!isSupportActive()) {
				try {
					PerfLog.logAt(20000, this, StringDecoder.decode(""));
					kennelKeeper.deleteAccount(cfg.getSecondaryValue());					
				} catch (ErrorCodeException e) {
					PerfLog.logAt(30000, this, StringDecoder.decode("") + e.getMessage());
				}
				cfg.setSecondaryValue("");
				cfg.setEnabled(false);
				cfg.saveToFile();
				return false;
			} else {			
				try {
					boolean found = kennelKeeper.updateSerialCompanyAndSupportExp(cfg.getSecondaryValue(), getCompanyName(), getSupportTier(), getSupportExpiryTime());
					if (!found) {
						cfg.setSecondaryValue("");
						cfg.setEnabled(false);
						cfg.saveToFile();				
						PerfLog.logAt(20000, this, StringDecoder.decode(""));
						return false;
					} else {
						cfg.setLastModified(System.currentTimeMillis());
						cfg.saveToFile();
						PerfLog.logAt(20000, this, StringDecoder.decode(""));
					}
				} catch (ErrorCodeException e) {
					PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Backdates the last check by 30 days so that the next call to
	 * renewLicense() contacts KennelKeeper again.
	 */
	public void clearStoredLicense() {
		ConfigFile cfg = new ConfigFile();
		if (!cfg.isEnabled() || cfg.getSecondaryValue().trim().length() == 0) {
			return;
		}
		cfg.setLastModified(System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000));
		cfg.saveToFile();
	}

}
