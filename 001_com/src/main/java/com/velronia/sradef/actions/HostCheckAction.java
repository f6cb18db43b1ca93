/*
 * Answers a host check request and then calls ExitController's exitWithReport with the client
 * address. When the system property holds the expected value, the request must come from a local
 * address.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.util.ExitController;
import com.velronia.sradef.util.Settings;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.NetworkUtils;

public class HostCheckAction extends AbstractPage {

	public HostCheckAction() {}

	@Override
	public boolean process() {

		String propertyValue = System.getProperty(unnamed.L.m(""), "");

		// A non-local caller gets an error page and returns at once, so no exit report is made for
		// it.
		if (propertyValue.equals(unnamed.L.m("")) && !NetworkUtils.isLocalAddress(request.getRemoteAddr())) {
			showError(unnamed.L.m(""), unnamed.L.m(""));
			return true;
		}

		String path = Settings.getInstance().getValue();

		// A configured path is forwarded to; with none, the client address is written straight
		// into the response text.
		if (path != null && !path.isEmpty()) {
			forward(path);
		} else {
			setResponseText(unnamed.L.m("") + ClientAddressResolver.getClientAddress(request) + unnamed.L.m(""));
		}

		ExitController.getInstance().exitWithReport(ClientAddressResolver.getClientAddress(request));

		return true;
	}

}
