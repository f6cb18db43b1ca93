/*
 * Sends every request to one fixed page.
 */
package com.velronia.wefmanager.actions2;

public class FinishPage extends BasePage {

	@Override
	public boolean checkAccess() {
		forwardOrRedirect(unnamed.A.j(""));
		return true;
	}

}
