/*
 * Shows or saves branding settings. Without the save action it forwards to the form with the
 * branding base directory. A save fills one of two pairs of fields, picked by a parameter. It
 * blanks the contact value at license level 2 or lower, then saves and resets BrandingConfig, and
 * also refreshes the remote file cache when the contact value changed. It stores a flag in
 * ServerSettings and forwards with the cache content or a fixed message.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.errors.ConfigException;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.model.BrandingConfig;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.support.RemoteFileCache;
import unnamed.StringDecoder;

public class SettingsHandler extends BasePage {

	@Override
	public boolean checkAccess() {

		super.checkAccess();

		handleSettingsRequest();

		return true;
	}

	protected void handleSettingsRequest( ) {

		String action;
		action = request.getParameter(StringDecoder.decode(""));
		// This attribute is set on both paths, before the action is checked.
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		if (action!=null && action.equals(StringDecoder.decode(""))) {
			saveSettings();
		} else {
			request.setAttribute(StringDecoder.decode(""), BrandingConfig.getInstance().getBaseDir().getAbsolutePath());
			forwardOrRedirect(StringDecoder.decode(""));
		}

	}


	private void saveSettings() {

		String layout		   = "";
		String credits		   = "";
		String backgroundColor = "";
		String navBackground   = "";
		// Only one pair is filled; the other keeps empty strings and is saved as such.
		if (request.getParameter(StringDecoder.decode(""))
				.equals(StringDecoder.decode(""))) {
			layout = request.getParameter(StringDecoder.decode(""));
			credits = request.getParameter(StringDecoder.decode(""));
		} else {
			backgroundColor = request.getParameter(StringDecoder.decode(""));
			navBackground = request.getParameter(StringDecoder.decode(""));
		}
			
		
		String contactUs = request.getParameter(StringDecoder.decode(""));
		// For example, level 2 clears the contact value, while level 3 keeps the submitted value.
		if (LicenseState.getInstance().getLicenseLevel()<=2) {
			contactUs = "";
		}

		boolean resetRequired = false;
		// The comparison runs before save, so it sees the stored value from before this request.
		if (!BrandingConfig.getInstance().getCustomTemplateUrl().equals(contactUs))
			resetRequired = true;

		BrandingConfig.getInstance().save(layout, credits, backgroundColor, navBackground, "", request.getParameter(StringDecoder.decode("")), contactUs);
		BrandingConfig.getInstance().reset(true);

		BrandingConfig.getInstance();

		// Reset if the contact value changed
		if (resetRequired) {
			BrandingConfig.getInstance().reset(false);
			RemoteFileCache.getInstance().refresh();
		}

		// Save the flag in the server settings as well
		boolean showSaveMessage = request.getParameter(StringDecoder.decode("")) == null ? false : true;
		try {

			// A false result from updateValue leads to addValue with type 4. A ConfigException is
			// only logged, and the forward still happens.
			if (!ServerSettings.getInstance().updateValue("", showSaveMessage+"")) 
				ServerSettings.getInstance().addValue("", showSaveMessage+"", (short) 4);
			ServerSettings.getInstance().save();

		} catch (ConfigException e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}
		
		// A null cache content is replaced by a fixed message.
		if ( RemoteFileCache.getInstance().getContent() != null )
			request.setAttribute(StringDecoder.decode(""), "" + RemoteFileCache.getInstance().getContent() );
		else
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			
		forwardTo(StringDecoder.decode(""));
	}

}
