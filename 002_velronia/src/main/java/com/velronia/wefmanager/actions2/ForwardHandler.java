/*
 * Answers every request by setting a fixed message attribute and forwarding to one page, always
 * returning true.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.sradef.auth.BaseHandler;
import unnamed.StringDecoder;

public class ForwardHandler extends BaseHandler {

	public ForwardHandler() {

	}


	@Override
	public boolean checkAccess() {

		String message = StringDecoder.decode("");
		request.setAttribute("", message);
		forwardOrRedirect(StringDecoder.decode(""));
		return true;
	}

}
