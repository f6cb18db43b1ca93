/*
 * Gives FileLogger a log file path named from the current time, built fresh on each call.
 */
package com.velronia.audit;

import com.velronia.util.FileUtils2;

import java.io.File;

import unnamed.StringDecoder;

public class TimestampedFileLocator extends FileLogger {
	@Override
	public File getLogFile() {
		return new File(StringDecoder.decode(""), FileUtils2.formatTimestamp(System
				.currentTimeMillis())
				+ StringDecoder.decode(""));
	}
}
