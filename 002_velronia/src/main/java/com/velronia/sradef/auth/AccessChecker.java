/*
 * Declares one check that answers true or false for an HTTP servlet request.
 */
package com.velronia.sradef.auth;

import javax.servlet.http.HttpServletRequest;

public interface AccessChecker {
	public boolean allows(HttpServletRequest request);
}
