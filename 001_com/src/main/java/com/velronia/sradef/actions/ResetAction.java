/*
 * Clears the session through clearSession and reports the request as handled.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;

/**
 *  Reset site
 *
 */
public class ResetAction extends AbstractPage{

	@Override
	public boolean process(){
		clearSession();
		return true;
	}
}
