package com.velronia.auth;

import com.velronia.util.FileUtils2;

import java.io.File;

import unnamed.StringDecoder;

/**
 * An audit log written to a file named by the time it is opened, as its twin audit.TimestampedFileLocator.
 */
public class FileAuditLog extends AuditLog {

	@Override
	public File getLogFile() {
		return new File(StringDecoder.decode(""), FileUtils2.formatTimestamp(System.currentTimeMillis())
				+ StringDecoder.decode(""));
	}
}
