/*
 * Singleton watchdog task that feeds LicenseUpdater's renewal with the company name and support
 * tier from server settings and with a time from LicenseInfo. It registers itself with Watchdog
 * when built. A call to setRunning(false) starts a new thread that runs renewLicense;
 * setRunning(true) does nothing.
 */
package com.velronia.wefmanager.support;

import com.velronia.watchdog.MonitoredTask;
import com.velronia.watchdog.Watchdog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.LicenseUpdater;
import com.velronia.wefmanager.actions2.LicenseInfo;

import unnamed.StringDecoder;

/**
 *  Watchdog task that renews the license information on a background thread.
 */
public class SessionMonitor extends LicenseUpdater implements MonitoredTask
{
	private static SessionMonitor instance = null;

	public static SessionMonitor getInstance()
	{
		if ( instance == null)
			instance = new SessionMonitor();
		return instance;
	}

	@Override
	public String getName2()
	{
		return StringDecoder.decode("");
	}

	@Override
	public void setRunning( boolean arg)
	{
		if ( arg)
			return;
		
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				renewLicense();
			}
		};

		new Thread( worker).start();
	}
	
	private SessionMonitor()
	{
		// Because registration happens in the private constructor, the first getInstance call adds
		// the task, and later calls reuse that same task.
		Watchdog.getInstance().addTask( this);
	}

	@Override
	protected String getCompanyName()
	{
		return ServerSettings.getInstance().getRawString( "company");
	}

	@Override
	protected String getSupportTier()
	{
		return ServerSettings.getInstance().getRawString( "");
	}

	@Override
	protected long getSupportExpiryTime()
	{
		LicenseInfo lic = new LicenseInfo();
		// Each call builds a new LicenseInfo and returns its registration time as the expiry
		// value.
		return lic.getRegistrationTime();
	}
}
