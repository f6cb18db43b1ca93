/*
 * Answers a watchdog ping. When a request parameter is present, it backdates and reruns the
 * scheduled job's check. It then writes the HTML that KennelKeeper builds from a stats-hiding flag
 * and the shutdown manager's start time.
 */
package com.velronia.wefmanager.action;

import com.velronia.sradef.cache.ShutdownManager;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.watchdog.api.KennelKeeper;
import com.velronia.wefmanager.core.ScheduledJob;

public class WatchdogPingPage extends AbstractPage {

	@Override
	public boolean process() {
		String s1 = request.getParameter(unnamed.L.m(""));
		if (s1 != null) {
			ScheduledJob.getInstance().backdateLastCheck();
			ScheduledJob.getInstance().onCheck(false);
		}
		boolean hideStats = System.getProperty("hide.watchdog.stats", "false").equals(unnamed.L.m(""));

		KennelKeeper kennelKeeper = new KennelKeeper();
		String html = kennelKeeper.createPingResponse(hideStats, ShutdownManager.getInstance().getStartTime());
		write(html);
		return true;
	}
}
