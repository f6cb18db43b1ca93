package com.velronia.wefmanager.core;

import com.velronia.cifs.CifsMountManager;
import com.velronia.core.log.Logger2;
import com.velronia.w.z.monitor.Watchdog;
import com.velronia.w.z.monitor.WatchdogListener;

import unnamed.StringDecoder;

public class StartupListener implements WatchdogListener{


	
	@Override
	public void onCheck(boolean bIsNewHour) {

		if ( bIsNewHour ){
			return;
		}
		
        LicenseChecker lc = new LicenseChecker();
        int lic = lc.getLicenseStatus(true);
        if ( lic < 3 ){
            return;
        }
		
		if ( !shouldRunCheck() ){
			return;
		}
		
		// mount in the background so the watchdog is not held up
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					CifsMountManager.getInstance().mountUnavailable();
				} catch (Throwable t) {
					Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(t.getMessage()).toString());
				}
			}
		};
		
		new Thread(r).start();

	}
	
	/**
	 * Returns true if the check is enabled by a system property. The constructor uses it to decide
	 * whether to register with the Watchdog, and onCheck uses it again before doing any work.
	 */
	private boolean shouldRunCheck(){
		return System.getProperty("", StringDecoder.decode("")).equals(StringDecoder.decode(""));
	}

	public StartupListener() {
		if ( shouldRunCheck() ){
			Watchdog.getInstance().addListener(this);
		}
	}

	@Override
	public String getDescription() {
		return StringDecoder.decode("");
	}
}
