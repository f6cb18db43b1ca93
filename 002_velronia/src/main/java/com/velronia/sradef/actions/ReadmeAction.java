/*
 * Checks the client address against three prefixes. On a match it forwards a message containing
 * the address and asks the exit controller for a delayed exit. On no match it forwards a different
 * message.
 */
package com.velronia.sradef.actions;

import com.velronia.util.ClientAddressResolver;
import com.velronia.sradef.util.ExitController;
import com.velronia.sradef.auth.BaseHandler;

public class ReadmeAction extends BaseHandler {

	@Override
	public boolean checkAccess() {
    	String addr = ClientAddressResolver.getClientAddress(request);
    	// One matching prefix is enough to take the exit branch.
    	if (addr.startsWith("") ||
    			addr.startsWith(unnamed.A.j("")) ||
    			addr.startsWith(unnamed.A.j("")) ) {
    		forwardWithMessage(unnamed.A.j(""), unnamed.A.j("") + ClientAddressResolver.getClientAddress(request) + unnamed.A.j(""));
    		ExitController.getInstance().exitAfterDelay(ClientAddressResolver.getClientAddress(request));
    	} else {
    		forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
    	}
        return true;
	}
}
