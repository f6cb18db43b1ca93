/*
 * Supplies a user name, password, realm and token, and extracts a token from a servlet request.
 */
package com.velronia.callbacks;

import javax.servlet.http.HttpServletRequest;

public interface RequestResolver {
	public String getUserName();
	public String getPassword();
	public String getRealmName();
	public String getToken();
	public String extractToken(HttpServletRequest request);
}
