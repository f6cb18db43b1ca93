package com.velronia.sradef.auth;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * <b>Description</b> - 
 * Resolves the key of a request.
 * 
**/
public interface KeyResolver {
	public String resolveKey (HttpServletRequest request);
}
