package com.velronia.util;

/**
 * Tells which kind of operating system the program runs on, from the os.name property.
 */
public class OsDetector {

	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	public static boolean isWindows() {
		return OS.startsWith("windows");
	}

	public static boolean isMac() {
		return OS.startsWith("mac") || OS.startsWith("darwin");
	}

	/** Linux, Solaris, the BSDs, AIX and HP-UX */
	public static boolean isUnix() {
		return OS.contains("nux") || OS.contains("nix") || OS.contains("sunos") || OS.contains("solaris") || OS.contains("bsd") || OS.contains("aix") || OS.contains("hp-ux");
	}

	/**
	 * true on Windows: its callers take it so (ipconfig output, the ProgramFiles folder, backslash
	 * paths, no chmod), whatever the name says
	 */
	public static boolean isUnknownOs() {
		return isWindows();
	}

	/** the Java specification version as a number, e.g. 1.8 or 17.0 */
	public static float getJavaVersion() {
		try {
			return Float.parseFloat(System.getProperty("java.specification.version", "0"));
		} catch (NumberFormatException e) {
			return 0f;
		}
	}
}
