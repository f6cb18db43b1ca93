/*
 * Handles a settings request. handleRequest runs the base handling, then processSettings either
 * saves the posted branding, template and debug settings and forwards, or shows the settings view
 * with the settings directory path. The branding paths come as one of two pairs, chosen by a
 * request parameter, and a changed template triggers a file backup and a version refresh.
 */
package com.velronia.wefmanager.action;

import com.velronia.errors.ConfigException;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.core.VersionInfo;
import com.velronia.wefmanager.listing.BrandingSettings;
import com.velronia.wefmanager.listing.LicenseState;

import unnamed.StringDecoder;

public class SettingsPage extends BasePage {

	private void saveSettings() {
		
		// Each branch sets all four paths and blanks the pair it does not use, so save gets just
		// one filled pair.
		String pathCustomLogo = "";
		String pathHomepageLogo = "";
		String pathContentBanner = "";
		String pathCustomLogoSmall = "";
		if(request.getParameter(StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			pathCustomLogo = request.getParameter(StringDecoder.decode(""));
			pathCustomLogoSmall = request.getParameter(StringDecoder.decode(""));
			pathHomepageLogo = "";
			pathContentBanner = "";
		} else {			
			pathCustomLogo = "";
			pathCustomLogoSmall = "";
			pathHomepageLogo = request.getParameter(StringDecoder.decode(""));
			pathContentBanner = request.getParameter(StringDecoder.decode(""));
		}
		
		String pathCustomTemplate = request.getParameter(StringDecoder.decode(""));
		// Custom templates need a license level above 2
		if(LicenseState.getInstance().getLevel()<=2)
			pathCustomTemplate = "";
		// Computed before save, against the stored URL; for example, stored "x" and a cleared
		// template at level 2 gives true.
		boolean needsBackup = !BrandingSettings.getInstance().getCustomTemplateUrl().equals(pathCustomTemplate);
		BrandingSettings.getInstance().save(pathCustomLogo, pathCustomLogoSmall, pathHomepageLogo, pathContentBanner, "", request.getParameter(StringDecoder.decode("")), pathCustomTemplate);
		BrandingSettings.getInstance().reset(true);

		BrandingSettings.getInstance();
		if(needsBackup) {
			BrandingSettings.getInstance().backupFiles();
			VersionInfo.getInstance().refresh();
		}
		
		String temp = request.getParameter(StringDecoder.decode(""));
		// Only presence counts: an absent parameter means false, and any value, even empty, means
		// true.
		boolean showDebug = temp!=null;
		try {
			// When setValue returns false, the value is added as a new parameter. A
			// ConfigException is only logged, and the forward below still runs.
			if(!Settings.getInstance().setValue("", String.valueOf(showDebug))) {
				Settings.getInstance().addParameter("", String.valueOf(showDebug), (short) 4);
			}
			Settings.getInstance().saveSettings();
		} catch (ConfigException e) {
			Logger2.log(40000, this, e.getMessage());
		}
		
		if(VersionInfo.getInstance().getCachedText() != null)
			 request.setAttribute(StringDecoder.decode(""), ""+VersionInfo.getInstance().getCachedText());
		else request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		
		servlet.forwardTo(StringDecoder.decode(""), request, response);
	}

	protected void processSettings() {
		String action = request.getParameter(StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		
		// A null or unmatched action falls through to the display branch.
		if(action!=null && action.equals(StringDecoder.decode(""))) {
			saveSettings();
		} else {
		    request.setAttribute(StringDecoder.decode(""), BrandingSettings.getInstance().getSettingsDirectory().getAbsolutePath());
			display(StringDecoder.decode(""));
		}
	}
	
	@Override
	public boolean handleRequest() {
		// Base handling runs first, and true is returned whichever branch runs.
		super.handleRequest();
		processSettings();
		return true;
	}
}
