package com.velronia.files;

import com.velronia.util.FileUtils2;

public class FileSeparators {
	/**
	 *  Methods in this class deal with issues surrounding file
	 *  separators (/ or \)
	 */

	/**
	 *  Makes sure all the file names in the input have separators
	 *  that match what the platform uses.
	 */

	public static String normalizeSeparators( String names) {
		String result = names;
		char fileSeparator = FileUtils2.fileSeparator.charAt(0);
		char replace = 0;
		if( fileSeparator == '/') {
			replace = '\\';
		} else if( fileSeparator == '\\') {
			replace = '/';
		} else {
			return result;
		}

		result = result.replace( replace, fileSeparator);
		return result;
	}
}
