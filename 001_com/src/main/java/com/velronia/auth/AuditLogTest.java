/*
 * Smoke test that writes two LOGIN events through FileAuditLog with a token built from values 1
 * and 1. It has no assertions, so it passes unless logEvent throws, for example AuditException for
 * a separator in user or target.
 */
package com.velronia.auth;

import com.velronia.audit.LicenseToken;

import junit.framework.TestCase;

import strings.StringDecoder;

public class AuditLogTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testLogWrite() {
		FileAuditLog log = new FileAuditLog();
		LicenseToken result = new LicenseToken("", 1, 1);
		long eventTime = System.currentTimeMillis();
		// Both calls share one event time; each written line still records its own write time in
		// the first field.
		log.logEvent(eventTime, result, AuditAction.LOGIN, StringDecoder.decode(""), StringDecoder.decode(""), 
				StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
		log.logEvent(eventTime, result, AuditAction.LOGIN, StringDecoder.decode(""), StringDecoder.decode(""), 
				StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
