package com.velronia.ajaxfe.web;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface that can be implemented to monitor certain audit log events
 */
public interface AccessListener {

	public void onAccess(HttpServletRequest request, String clientIp, String username, String eventName, String eventDetails );
}
