package com.velronia.auth;

import java.io.File;

/**
 * An audit log written to one file, named by the system property
 * "audit.log.file" or else audit.log in the working folder.
 */
public class FileAuditLog extends AuditLog {

	@Override
	public File getLogFile() {
		return new File(System.getProperty("audit.log.file", "audit.log"));
	}
}
