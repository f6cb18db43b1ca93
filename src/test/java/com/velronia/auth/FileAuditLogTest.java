package com.velronia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.velronia.app.error.AuditException;
import com.velronia.audit.LicenseToken;

import java.io.StringWriter;
import java.io.Writer;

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

	/** The column after the event time is the login the token carries, as in the twin audit.FileLogger. */
	@Test
	public void eventLineCarriesTheLogin() {
		final StringWriter out = new StringWriter();
		FileAuditLog log = new FileAuditLog() {
			@Override
			protected synchronized Writer openWriter() {
				return out;
			}
		};
		log.logEvent(7L, new LicenseToken("ann", 1, 1), AuditAction.READ, "u", "src", "t", "", "");
		assertEquals("ann", out.toString().split("\\|")[2]);
	}
}
