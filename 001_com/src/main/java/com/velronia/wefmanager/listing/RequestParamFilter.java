/*
 * Scans each request parameter's lower-cased value for any term in the shared blockedTerms list.
 * It stops at the first hit and logs the parameter name and value.
 */
package com.velronia.wefmanager.listing;

import com.velronia.core.log.Logger2;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * Checks whether request parameters contain any of the blocked terms.
 */
public class RequestParamFilter {

	/**
	 * Static and shared by all instances; only the value is lower-cased, so a term matches only if
	 * it is stored in lower case.
	 */
	private static List<String> blockedTerms = new ArrayList<String>();

	/**
	 * Returns safety status of query parameters.
	 */
	public boolean isSafe(HttpServletRequest req) {

		Enumeration<String> paramNames = req.getParameterNames();
		while (paramNames.hasMoreElements()) {

			String param = paramNames.nextElement();

			String value = req.getParameter(param);

			// Ignore null values
			if (value == null) {
				continue;
			}

			Iterator<String> itr1 = blockedTerms.iterator();
			while (itr1.hasNext()) {
				String blockedTerm = itr1.next();

				// Substring match: the term "drop" matches the value "DropTable" once the value is
				// lower-cased.
				if (value.toLowerCase().indexOf(blockedTerm) > -1) {

					Logger2.log(40000, this, StringDecoder.decode("") +param +StringDecoder.decode("")+value);

					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Returns fixed StringDecoder text that does not depend on any request.
	 */
	public static String getBlockedMessage() {
		return  StringDecoder.decode("");
	}
}
