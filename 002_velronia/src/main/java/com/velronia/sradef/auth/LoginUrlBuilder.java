package com.velronia.sradef.auth;

import javax.servlet.http.HttpServletRequest;

/*	Supplies a login URL for a request.
*/
public interface LoginUrlBuilder
{
	public String buildLoginUrl(HttpServletRequest req);
}
