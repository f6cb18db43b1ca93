/*
 * After the parent check, saves the user directory, forwards, and always reports access as
 * granted.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.wefmanager.cache.UserDirectory;

public class ShutdownPage extends BasePage { 

	@Override
    public boolean checkAccess () {
		super.checkAccess();
		UserDirectory.getInstance().save();
		forward("");
		return true;
	}

}
