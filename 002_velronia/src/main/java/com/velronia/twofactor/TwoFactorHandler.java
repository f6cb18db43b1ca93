/*
 * Contract for one two-factor channel: send a challenge, judge the submitted code, and name where
 * codes go.
 */
package com.velronia.twofactor;

import javax.servlet.http.HttpServletRequest;

public interface TwoFactorHandler {
	public String getDestination(String userId);
	public void sendChallenge(HttpServletRequest req, String userId, String secret);
	public TwoFactorResult checkCode(HttpServletRequest req, String userId, String secret, String code);
}
