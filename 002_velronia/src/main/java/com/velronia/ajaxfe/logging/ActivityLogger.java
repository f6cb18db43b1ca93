package com.velronia.ajaxfe.logging;

import javax.servlet.http.HttpServletRequest;

import com.velronia.ajaxfe.web.AuditLogger;
import com.velronia.core.log.Logger2;
import com.velronia.util.ClientAddressResolver;

import unnamed.StringDecoder;

/**
 * Records what users do: logins through the server's log, other actions through the {@link AuditLogger}.
 */
public class ActivityLogger {

	private static final ActivityLogger INSTANCE = new ActivityLogger();

	public static ActivityLogger getInstance() {
		return INSTANCE;
	}

	/** records a login of the user (with its account id) from the request's client, and whether it succeeded */
	public void record(HttpServletRequest request, String user, String accountId, boolean success) {
		Logger2.log(success ? 20000 : 30000, this, (success ? StringDecoder.decode("") : StringDecoder.decode("")) + user + StringDecoder.decode("") + accountId
				+ StringDecoder.decode("") + ClientAddressResolver.getClientAddress(request));
	}

	/** records an action of the request's user */
	public void logAccess(HttpServletRequest request, int action, String message) {
		AuditLogger.getInstance().logAccess(request, action, message);
	}
}
