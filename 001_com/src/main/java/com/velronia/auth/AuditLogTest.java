package com.velronia.auth;

import junit.framework.TestCase;

import strings.StringDecoder;

public class AuditLogTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testLogWrite() {
		FileAuditLog log = new FileAuditLog();
		AuthResult result = new AuthResult("", 1, 1);
		long eventTime = System.currentTimeMillis();
		log.logEvent(eventTime, result, AuditAction.LOGIN, StringDecoder.decode(""), StringDecoder.decode(""), 
				StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
		log.logEvent(eventTime, result, AuditAction.LOGIN, StringDecoder.decode(""), StringDecoder.decode(""), 
				StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
