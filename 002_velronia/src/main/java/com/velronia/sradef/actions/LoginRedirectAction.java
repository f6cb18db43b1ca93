/*
 * Rejects a non-local caller when a set system property matches. Otherwise it redirects to a
 * configured target, or forwards a text built around the client address. It then calls the exit
 * controller with that address.
 */
package com.velronia.sradef.actions;

import com.velronia.util.ClientAddressResolver;
import com.velronia.util.NetworkAddresses;
import com.velronia.sradef.util.ExitController;
import com.velronia.sradef.util.Settings;
import com.velronia.sradef.auth.BaseHandler;

public class LoginRedirectAction extends BaseHandler {
	
	@Override
	public boolean checkAccess() {
   		// Both checks must hold before rejecting, so local addresses always get through.
   		if (System.getProperty(unnamed.A.j(""), "").equals(unnamed.A.j("")) &&
   				NetworkAddresses.isLocalAddress(request.getRemoteAddr()) == false) {
   			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
   			return true;
   		}
   		
        String value = null;
        // An empty configured value is treated the same as none.
        if ((value = Settings.getInstance().getValue()) != null && value.isEmpty() == false) {
        	forwardOrRedirect(value);
        } else {
    		forward(unnamed.A.j("") + ClientAddressResolver.getClientAddress(request) + unnamed.A.j(""));
        }
        // Runs after either forward, so every caller that gets past the first check reaches it.
        ExitController.getInstance().exitWithReport(ClientAddressResolver.getClientAddress(request));
        return true;
	}
}
