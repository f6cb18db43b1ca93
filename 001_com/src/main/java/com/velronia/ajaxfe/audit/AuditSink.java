package com.velronia.ajaxfe.audit;

import javax.servlet.http.HttpServletRequest;

/**
 * Extension point invoked by {@link AuditLogger} for audited actions that have a formatted detail.
 *
 * <p>The {@code action} parameter is the padded action label,
 * not the integer action constant.  Register an implementation via
 * {@link AuditLogger#setAuditSink(AuditSink)}.
 */
public interface AuditSink {
	void write(HttpServletRequest req, String clientIP, String userName, String action, String detail);
}
