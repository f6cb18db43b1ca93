/*
 * Copies the getTrimmedHeader value into a request attribute, forwards to a fixed target and
 * returns true.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.BaseHandler;

public class StatusTask extends BaseHandler {

	@Override
	public boolean checkAccess(){
		String status = getTrimmedHeader();
		request.setAttribute(unnamed.StringDecoder.decode(""), status);
		forwardOrRedirect(unnamed.StringDecoder.decode(""));
		return true;
	}

}
