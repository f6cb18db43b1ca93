/*
 * Handles a license setup page that either stores two submitted request values as server settings
 * or exposes the stored values to the view. checkAccess picks the path from a mode parameter.
 * Storing updates each setting in place, adds it when absent, saves once and then forwards.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import unnamed.StringDecoder;

public class LicenseSetupPage extends BasePage {

	private void storeParamsAndForward() {
		String firstValue = request.getParameter(StringDecoder.decode(""));
		String secondValue = request.getParameter(StringDecoder.decode(""));
		try {
			// When updateExisting returns false the key was not present, so the value is added
			// with type code 1 instead.
			if (!ServerSettings.getInstance().updateExisting(StringDecoder.decode(""), firstValue)) {
				ServerSettings.getInstance().addSetting(StringDecoder.decode(""), firstValue, (short)1);
			}
			if (!ServerSettings.getInstance().updateExisting(StringDecoder.decode(""), secondValue)) {
				ServerSettings.getInstance().addSetting(StringDecoder.decode(""), secondValue, (short)1);
			}
			// Both settings are saved together. A CheckedWrapperException is logged at level
			// 40000, and the forward below still runs.
			ServerSettings.getInstance().save();
		} catch (CheckedWrapperException ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
		}
		forward(StringDecoder.decode(""));
	}

	@Override
    public boolean checkAccess () {
		// The parent check runs first, but its result is ignored and this method always returns
		// true.
		super.checkAccess();
		
		// A request parameter selects storing the submitted values instead of showing the page.
		String mode = request.getParameter(StringDecoder.decode(""));
		if (mode != null && mode.equals(StringDecoder.decode(""))) {
			storeParamsAndForward();
		} else {
			loadLicenseAttributes();
		}
		return true;
	}
	
	private void loadLicenseAttributes() {
		// Copy the stored settings into request attributes.
		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getRawString(StringDecoder.decode("")));
		// This attribute falls back to a default when the setting is missing, while the one above
		// reads the raw value.
		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getString(StringDecoder.decode(""), StringDecoder.decode("")));
		forwardOrRedirect(StringDecoder.decode("")); 
	}

}
