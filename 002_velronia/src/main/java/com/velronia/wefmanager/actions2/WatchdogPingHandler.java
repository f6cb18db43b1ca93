/*
 * Answers a watchdog ping with XML that KennelKeeper builds from the process start time. If a
 * certain request parameter is present, it first clears the session monitor's stored license and
 * marks the monitor as not running.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.sradef.util.ExitController;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.watchdog.api.KennelKeeper;
import com.velronia.wefmanager.support.SessionMonitor;

public class WatchdogPingHandler extends BaseHandler {

	@Override
	public boolean checkAccess() {
		String sup = request.getParameter(unnamed.A.j(""));
		if ( sup != null) {
			SessionMonitor sm = SessionMonitor.getInstance();
			sm.clearStoredLicense();
			sm.setRunning( false);
		}
		
		boolean isShowStats = System.getProperty("hide.watchdog.stats", "false").equals(unnamed.A.j(""));
		String xmlPing = new KennelKeeper().createPingResponse( isShowStats, ExitController.getInstance().getStartTime());
		forwardTo( xmlPing);
		return true;
	}
}
