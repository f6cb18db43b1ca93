/*
 * Answers questions about the running platform from system properties. Each operating system test
 * stores its result in platformCache, a five-slot array holding -1 for unchecked, 0 for false and
 * 1 for true, so the property is read and searched only on the first call. isOtherOs builds its
 * answer from the four other tests, so its first call fills every slot. getJavaVersionNumber and
 * isTrueProperty are not cached and read their property on every call.
 */
package com.velronia.util;

import unnamed.StringDecoder;

public class PlatformInfo {

	/**
	 * Each IDX constant names a distinct slot from 0 to 4 in platformCache, one per test.
	 */
	private static final int IDX_A = 3;
	private static final int IDX_B = 1;
	private static final int IDX_C = 0;
	private static final int IDX_D = 4;
	private static final int IDX_E = 2;

	/**
	 * Since a platform specific check may involve string operations (which can be
	 * expensive), this cache stores -1 = unchecked 0 = false 1 = true
	 */
	private static int[] platformCache = { -1, -1, -1, -1, -1 };

	public static final float VERSION_A = 6.2f;
	public static final float VERSION_B = 6.2f;
	public static final float VERSION_C = 5.0f;
	public static final float VERSION_D = 5.1f;
	public static final float VERSION_E = 6.1f;
	public static final float VERSION_F = 5.2f;
	public static final float VERSION_G = 6.0f;
	public static final float VERSION_H = 6.0f;

	public static boolean isWindows() {

		if (platformCache[IDX_E] == -1) {
			// Lowercasing makes the substring test case-insensitive; the result is stored so later
			// calls skip this lookup.
			String o = System.getProperty(StringDecoder.decode("")).toLowerCase();
			if (o.indexOf(StringDecoder.decode("")) >= 0)
				platformCache[IDX_E] = 1;
			else
				platformCache[IDX_E] = 0;
		}

		if (platformCache[IDX_E] == 1)
			return true;
		return false;
	}

	public static float getJavaVersionNumber() {
		// The default argument keeps s non-null. parseFloat accepts a value such as 1.8 as 1.8f,
		// but a value with two dots such as 11.0.2 throws, and the catch turns that into 0.
		String s = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		try {
			return Float.parseFloat(s);
		} catch (Throwable e) {
			// ignore result
		}
		return 0;
	}

	public static boolean isOtherOs() {
		if (platformCache[IDX_A] == -1) {
			// Calling the four other tests here also fills their cache slots as a side effect.
			platformCache[IDX_A] = (!isWindows() && !isSolaris() && !isUnix() && !isMacOs()) ? 1 : 0;
		}

		if (platformCache[IDX_A] == 1)
			return true;
		return false;
	}

	public static boolean isMacOs() {
		if (platformCache[IDX_D] == -1) {
			String o = System.getProperty(StringDecoder.decode("")).toLowerCase();
			if (o.indexOf(StringDecoder.decode("")) >= 0)
				platformCache[IDX_D] = 1;
			else
				platformCache[IDX_D] = 0;
		}

		if (platformCache[IDX_D] == 1)
			return true;

		return false;
	}

	public static String getOsName() {
		return System.getProperty(StringDecoder.decode(""));
	}

	public static boolean isSolaris() {
		if (platformCache[IDX_C] == -1) {
			String o = System.getProperty(StringDecoder.decode("")).toLowerCase();
			if (o.indexOf("") >= 0)
				platformCache[IDX_C] = 1;
			else
				platformCache[IDX_C] = 0;
		}

		if (platformCache[IDX_C] == 1)
			return true;
		return false;
	}

	public static boolean isUnix() {
		if (platformCache[IDX_B] == -1) {
			String o = System.getProperty(StringDecoder.decode("")).toLowerCase();
			// Either of the two substrings is enough to mark the platform as true.
			if (o.indexOf(StringDecoder.decode("")) >= 0
					|| o.indexOf(StringDecoder.decode("")) >= 0)
				platformCache[IDX_B] = 1;
			else
				platformCache[IDX_B] = 0;
		}

		if (platformCache[IDX_B] == 1)
			return true;
		return false;
	}

	public static boolean isTrueProperty() {
		// Because of the default, an unset property is compared as the default value instead of
		// causing a null dereference.
		String s = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		return s.equalsIgnoreCase(StringDecoder.decode(""));
	}
}
