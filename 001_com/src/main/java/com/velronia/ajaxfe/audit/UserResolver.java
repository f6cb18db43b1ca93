package com.velronia.ajaxfe.audit;

import javax.servlet.http.HttpServletRequest;

/**
 * Strategy interface for determining the user for an audit record.
 * Registered via {@link AuditLogger#setUserResolver}.
 */
public interface UserResolver {
	String resolveUser(HttpServletRequest request);
}
