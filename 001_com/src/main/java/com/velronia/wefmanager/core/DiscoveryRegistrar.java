/*
 * Registers this instance with a discovery host on each watchdog check. It builds a URI from the
 * host, a scheme, the discoveryDomain and discoveryID settings and a port, fetches it, and logs
 * the outcome read from the XML reply. The single instance is created lazily and adds itself as a
 * watchdog listener in its constructor. Checks therefore only start after getInstance has been
 * called once.
 */
package com.velronia.wefmanager.core;

import com.velronia.wefmanager.support.RequestHistory;
import com.velronia.sradef.model.Settings;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlSettings;
import com.velronia.w.z.monitor.Watchdog;
import com.velronia.w.z.monitor.WatchdogListener;
import com.velronia.errors.AppException;
import com.velronia.wefmanager.action.DiscoveryWizard;

/**
 * Reports the discovery domain, discovery id and port of this instance to the discovery host
 * each time the watchdog runs.
 */
public class DiscoveryRegistrar implements WatchdogListener {

	private static DiscoveryRegistrar instance	= null;
	
	@Override
	public String getDescription() {
		return unnamed.L.m("");
	}
	public static DiscoveryRegistrar getInstance () {
		if (instance == null) {
			instance				= new DiscoveryRegistrar();
		}
		return instance;
	}
	
	private DiscoveryRegistrar() {
		Watchdog.getInstance().addListener(this);
	}
	
	/**
	 * Takes the larger of httpPort and httpPort2, each defaulting to -1. For example, 8080 and -1
	 * gives 8080, and with neither set the result is -1.
	 */
	private int getPort () {
		int 		p1				= Settings.getInstance().getIntOrDefault("httpPort", -1);
		int			p2				= Settings.getInstance().getIntOrDefault("httpPort2", -1);
		if (p1 > p2) {
			return p1;
		}	
		return p2;
	}
	
	private void registerDiscovery () {
		String 		domain			= Settings.getInstance().getValue("discoveryDomain", "");
		String 		port			= getPort() + "";
		String 		id				= Settings.getInstance().getValue("discoveryID", "");
		// A blank or missing domain or id is logged and ends registration before any request is
		// made.
		if (domain == null || domain.trim().length() == 0) {
			Logger2.log(10000,this, unnamed.L.m(""));
			return;
		}
		if (id == null || id.trim().length() == 0) {
			Logger2.log(10000,this, unnamed.L.m(""));
			return;
		}
		
		String scheme	= unnamed.L.m("");
		// HTTPS applies only when UseHttpsForDiscovery is set and httpPortSSL is positive. The SSL
		// port then replaces the port from getPort.
		if (Settings.getInstance().getBoolean("UseHttpsForDiscovery") &&
			Settings.getInstance().getIntOrDefault("httpPortSSL", 0) > 0) {
			scheme		= unnamed.L.m("");
			port		= Settings.getInstance().getIntOrDefault("httpPortSSL", 0) + "";
		}
		
		String uri	= DiscoveryWizard.getDiscoveryHost() + unnamed.L.m("") + scheme + unnamed.L.m("") + domain + unnamed.L.m("") + id + unnamed.L.m("") + port;
		try {
			String text		= FileUtils2.readUrl(uri);
			XmlSettings xmls	= new XmlSettings(text);
			if (xmls.getValue(unnamed.L.m("")).equals(unnamed.L.m(""))) {
				Logger2.log(10000,this, unnamed.L.m(""));
			} else {
				Logger2.log(30000,this, unnamed.L.m("") + xmls.getValue("message"));
			}
		} catch (AppException io) {
			Logger2.log(40000,this, unnamed.L.m(""));
		}
	}
	@Override
	public void onCheck (boolean forTrialOnly) {
		// Trial-only checks skip both the expired-history cleanup and the registration.
		if (forTrialOnly)
			return;
		
		RequestHistory.getInstance().removeExpired();
		this.registerDiscovery();
	}
	
	
}
