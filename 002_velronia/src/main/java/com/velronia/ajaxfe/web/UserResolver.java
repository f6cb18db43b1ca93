package com.velronia.ajaxfe.web;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface that allows host application to identify the name of the user
 */
public interface UserResolver {

	String resolveUser(HttpServletRequest request);
}
