package com.velronia.sradef.actions;

import com.velronia.sradef.auth.BaseHandler;

/**
 * Forwards to a fixed page.
 */
public class ForwardAction extends BaseHandler {

	@Override
	public boolean execute() {
		forwardOrRedirect(unnamed.A.j(""));
		return true;
	}
}
