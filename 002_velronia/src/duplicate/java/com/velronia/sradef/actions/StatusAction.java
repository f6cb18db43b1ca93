/*
 * Puts the client address from BaseHandler into a request attribute and forwards to a fixed page,
 * always returning true.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.BaseHandler;
import unnamed.StringDecoder;

public class StatusAction extends BaseHandler {

	@Override
	public boolean checkAccess() {

        String clientAddress = getClientAddress();
		request.setAttribute(StringDecoder.decode(""), clientAddress);
		forwardOrRedirect(StringDecoder.decode(""));
		return true;
	}
}
