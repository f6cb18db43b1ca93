/*
 * Callback contract that takes a servlet request, a change kind and an HTTP verb.
 */
package com.velronia.sradef.config;

import javax.servlet.http.HttpServletRequest;

public interface RequestHandler {
	void handle( HttpServletRequest request, ChangeKind type, String httpVerb );
}
