/*
 * Supplies company, serial and expiry to the inherited license check and triggers that check when
 * the Watchdog reports a stale check. The single instance is created lazily by getInstance and
 * registers itself as a Watchdog listener on construction.
 */
package com.velronia.wefmanager.core;

import com.velronia.sradef.cache.LicenseCheck;
import com.velronia.sradef.model.Settings;
import com.velronia.w.z.monitor.Watchdog;
import com.velronia.w.z.monitor.WatchdogListener;
import com.velronia.wefmanager.state.ServerStateChecker;

import unnamed.StringDecoder;

public class ScheduledJob extends LicenseCheck implements WatchdogListener {


	private static ScheduledJob instance = null;
	
	public static ScheduledJob getInstance(){
		if(instance == null){
			instance = new ScheduledJob();
		}
		return instance;
	}
	
	private ScheduledJob(){
		super();
		// Registering here means watchdog callbacks start as soon as getInstance is first called.
		Watchdog.getInstance().addListener(this);
	}
	
	@Override
	public void onCheck(boolean isRecent) {
		if (isRecent) {
			return;
		}
		
		// Run the license check in the background
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				checkLicense();
			}
		};
		// Each stale check starts its own thread, so the watchdog caller returns without waiting
		// on checkLicense.
		new Thread(runnable).start();
	}

	@Override
	protected long getExpiryTime() {
		ServerStateChecker ec = new ServerStateChecker();
		return ec.getExpiry(true);
	}

	@Override
	protected String getCompanyName() {
		return Settings.getInstance().getString("company");
	}

	@Override
	protected String getSerial() {
		return Settings.getInstance().getString("");
	}

	@Override
	public String getDescription() {
		return StringDecoder.m("");
	}

}
