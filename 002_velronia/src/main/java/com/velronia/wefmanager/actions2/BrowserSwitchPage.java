/*
 * Prepares the browser-switch page by issuing a token bound to the login page and the client's
 * address, flagging whether switching is allowed, and forwarding to the view.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.util.ClientAddressResolver;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.support.TokenStore;
import unnamed.StringDecoder;

public class BrowserSwitchPage extends SessionGuard {
	@Override
	protected void routeByState() {
		String token = TokenStore.getInstance().createToken(dispatcher.getLoginPage(), ClientAddressResolver.getClientAddress(request));
		request.setAttribute(StringDecoder.decode(""), token);

		// Read the setting from the server config and pass it to the JSP.
		boolean allowSwitching = ServerSettings.getInstance().getString("allowBrowserSwitching", "false").equals(StringDecoder.decode(""));
		// Switching is offered only when the server setting matches and the license is at least
		// enterprise; otherwise the attribute holds the literal "false".
		request.setAttribute(StringDecoder.decode(""), (allowSwitching && LicenseState.getInstance().isAtLeastEnterprise()) ?
				StringDecoder.decode("") : "false");
		request.setAttribute(StringDecoder.decode(""), dispatcher.getLoginPage());
		forwardOrRedirect(StringDecoder.decode(""));
	}
}
