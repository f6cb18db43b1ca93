package com.velronia.wefmanager.action;

import com.velronia.sradef.auth.AbstractPage;

import unnamed.StringDecoder;

/**
 * The file manager's page as the first folder's PageServlet runs it (the second folder's twin is
 * com.velronia.wefmanager.actions2.BasePage): marks the request of a user with the admin flags and
 * keeps the page's title and breadcrumb trail for the view.
 */
public class BasePage extends AbstractPage {

	@Override
	public boolean checkAccess() {
		if (servlet != null && servlet.getFlags() >= 2)
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));

		return super.checkAccess();
	}

	protected void setTitle(String title) {
		request.setAttribute(StringDecoder.decode(""), title);
	}

	/** Marks in the request that the settings were changed (actions2.BasePage.prepareValue) */
	protected void onSettingsChanged() {
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
	}

	/** The trail of {label, link} pairs shown above the page */
	protected void setBreadcrumbs(String[][] breadcrumbs) {
		request.setAttribute(StringDecoder.decode(""), breadcrumbs);
	}
}
