/*
 * isAllowed returns false for every request and never reads its request argument.
 */
package com.velronia.wefmanager.model;

import javax.servlet.http.HttpServletRequest;

public class RequestChecker {

	public static boolean isAllowed(HttpServletRequest request) {

		boolean blocked = true;
		return blocked == false;
	}

}
