package com.velronia.wefmanager.actions2;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.model.StatusText;
import com.velronia.wefmanager.support.LicenseChecker;

public class TrialServlet extends BasePage {

	/**
	 * Retrieves the license expiration, sets the license and status attributes
	 * and forwards to the matching page.
	 */
	private void checkTrial() {

		// Get the license expiration time
		long l = LicenseChecker.getInstance().getExpiryTime( false);

		if (LicenseChecker.getInstance().applyLicenseAttributes( request, 15) == false) {
			forwardToErrorPage();
			return;
		}

		request.setAttribute( unnamed.A.j(""), StatusText.getInstance().describeWithSuffix( true) + unnamed.A.j(""));

		// Set an attribute depending on whether the expiration time has passed
		if (l < System.currentTimeMillis()) {
			request.setAttribute( unnamed.A.j(""), unnamed.A.j(""));
		} else {
			request.setAttribute( unnamed.A.j(""), "");
		}
		if (Float.parseFloat( request.getAttribute( unnamed.A.j("")).toString()) <= 0) {
			PerfLog.logAt( 40000, this, unnamed.A.j(""));
			forwardToErrorPage();
			return;
		}

		request.setAttribute( "", FileUtils2.formatTime( l));
		request.setAttribute( unnamed.A.j(""), unnamed.A.j(""));
		if (request.getParameter(unnamed.A.j("")) != null && request.getParameter(unnamed.A.j("")).equals( unnamed.A.j(""))) {
			forwardOrRedirect( unnamed.A.j(""));
		} else {
			forwardOrRedirect( unnamed.A.j(""));
		}

		// Check the license again after 20 minutes
		scheduleRestart();
	}

	/**
	 * Updates or adds a default setting, saves the settings and forwards.
	 */
	private void applyDefaults() {
		try {
			if (ServerSettings.getInstance().updateExisting(unnamed.A.j(""), unnamed.A.j("")) == false) {
				ServerSettings.getInstance().addSetting(unnamed.A.j(""), unnamed.A.j(""), (short) 4);
			}

			// Save settings
			ServerSettings.getInstance().save();
		} catch (CheckedWrapperException e) {
			PerfLog.logAt( 40000, this, unnamed.A.j(""));
		}

		forwardTo(unnamed.A.j(""));
	}

	@Override
	public boolean checkAccess() {
		if (LicenseState.getInstance().getLicenseLevel() < 2) {
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			return true;
		}

		String op = request.getParameter(unnamed.A.j(""));
		if (op != null && op.equals(unnamed.A.j(""))) {
			// Apply Defaults
			applyDefaults();
		} else {
			checkTrial();
		}
		return true;
	}

	/**
	 * Resets the license check and reads the expiry time again after 20 minutes
	 * in a background thread
	 */
	private void scheduleRestart() {
		Runnable r = new Runnable() {
			public void run() {
				try {
					Thread.sleep(1200000);
					LicenseChecker.getInstance().resetLastCheck();
					LicenseChecker.getInstance().getExpiryTime(true);
				} catch (InterruptedException e) {
				}
			}
		};
		new Thread(r).start();
	}
}
