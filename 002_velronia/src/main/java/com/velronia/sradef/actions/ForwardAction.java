package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;

/**
 * Forwards to a fixed page.
 */
public class ForwardAction extends AbstractPage {

	@Override
	public boolean execute() {
		forwardOrRedirect(unnamed.A.j(""));
		return true;
	}
}
