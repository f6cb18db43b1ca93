/*
 * Static shortcuts that hand byte counts to the FileUtils2 size formatters.
 */
package com.velronia.sradef.metadata;

import com.velronia.util.FileUtils2;

public class SizeFormatter {

	
	public static String formatBytes(long bytes) {
		return FileUtils2.readableSize(bytes);
	}

	public static String formatSize(long bytes) {
		return FileUtils2.formatSize(bytes);
	}
	
}
