package com.velronia.auth;

import static org.junit.Assert.fail;

import com.velronia.app.error.AuditException;
import com.velronia.audit.LicenseToken;


import org.junit.Test;

public class FileAuditLogTest {

	@Test
	public void eventsWithMissingOrSeparatedFieldsAreRefused() {
		FileAuditLog log = new FileAuditLog();
		String[][] bad = { { null, "src", "t" }, { "u", "src", null }, { "a|b", "src", "t" }, { "u", "src", "x|y" } };
		for (String[] fields : bad) {
			try {
				log.logEvent(1L, new LicenseToken("u", 1, 1), AuditAction.READ, fields[0], fields[1], fields[2], "", "");
				fail(fields[0] + "/" + fields[2]);
			} catch (AuditException expected) {
			}
		}
	}
}
