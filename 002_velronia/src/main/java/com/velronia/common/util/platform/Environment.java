package com.velronia.common.util.platform;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import com.velronia.util.PlatformInfo;

import unnamed.StringDecoder;

/**
 * Facts about the platform the program runs on.
 */
public class Environment {

	private static final Environment INSTANCE = new Environment();

	public static Environment getInstance() {
		return INSTANCE;
	}

	/** true where plain java.io file access is used; Windows has its own file operations */
	public static boolean useDefaultAccess() {
		return !PlatformInfo.isWindows();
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
