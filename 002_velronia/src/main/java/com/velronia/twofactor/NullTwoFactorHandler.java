/*
 * Placeholder handler with no channel: sendChallenge does nothing and getDestination and checkCode
 * give null, so TwoFactorStore.verify always returns false for it.
 */
package com.velronia.twofactor;

import javax.servlet.http.HttpServletRequest;

public class NullTwoFactorHandler implements TwoFactorHandler {

	public NullTwoFactorHandler() {
		super();
	}

	@Override
	public String getDestination(String userId) {
		return null;
	}
	
	@Override
	public TwoFactorResult checkCode(HttpServletRequest req, String userId, String secret, String code) {
		return null;
	}

	@Override
	public void sendChallenge(HttpServletRequest req, String userId, String secret) {
	}

}
