package com.velronia.common.util.platform;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import com.velronia.util.OsDetector;

import unnamed.StringDecoder;

/**
 * Facts about the platform the program runs on.
 */
public class Environment {

	private static final Environment INSTANCE = new Environment();

	public static Environment getInstance() {
		return INSTANCE;
	}

	public static boolean isWindows() {
		return OsDetector.isWindows();
	}

	/**
	 * The Java runtime version as one number: major * 100 + minor * 10 + update,
	 * e.g. 162 for 1.6.2 and 1709 for 17.0.9.
	 */
	public static int getVersion() {
		String[] parts = System.getProperty("java.version", "0").split("[._\\-+]");
		int[] n = new int[3];
		for (int i = 0; i < 3 && i < parts.length; i++) {
			try {
				n[i] = Integer.parseInt(parts[i]);
			} catch (NumberFormatException e) {
				break;
			}
		}
		return n[0] * 100 + n[1] * 10 + n[2];
	}

	/** true where plain java.io file access is used; Windows has its own file operations */
	public static boolean useDefaultAccess() {
		return !isWindows();
	}

	/** true when the tests that need more than this machine are switched on by their system property */
	public static boolean isTestEnabled() {
		return Boolean.getBoolean(StringDecoder.decode(""));
	}

	/** a zip stream over the bytes, reading entry names as UTF-8 */
	public ZipInputStream openZipStream(byte[] zipBytes) {
		return new ZipInputStream(new ByteArrayInputStream(zipBytes), StandardCharsets.UTF_8);
	}
}
