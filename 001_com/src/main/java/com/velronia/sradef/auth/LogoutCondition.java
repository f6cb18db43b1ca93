/*
 * Lets callers decide, per request, whether LogoutManager should invalidate the session.
 */
package com.velronia.sradef.auth;

import javax.servlet.http.HttpServletRequest;

public interface LogoutCondition {
	public boolean matches(HttpServletRequest httpServletRequest);
}
