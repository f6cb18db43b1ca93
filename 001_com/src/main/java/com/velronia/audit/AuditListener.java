/*
 * Contract for audit receivers; the dispatcher calls onEvent once for each notified operation.
 */
package com.velronia.audit;

public interface AuditListener {
	void onEvent(AuditEvent event);
	String getItemType();
}
