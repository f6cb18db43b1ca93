/*
 * Contract for deciding whether a servlet request may reach a given path.
 */
package com.velronia.access;

import javax.servlet.http.HttpServletRequest;

public interface RequestAccessCheck {
	boolean isAllowed(HttpServletRequest req, String path);
}
