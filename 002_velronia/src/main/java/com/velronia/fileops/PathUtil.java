/*
 * Rewrites a path so that every separator matches the first character of FileUtils2.SEPARATOR.
 */
package com.velronia.fileops;

import com.velronia.util.FileUtils2;

public class PathUtil {

	
	public static String convertSeparators( String path ) {

		char badSeparator;
		char goodSeparator = FileUtils2.SEPARATOR.charAt( 0 );
		
		if ( goodSeparator == '/' ) {
			badSeparator = '\\';
		} else 	if ( goodSeparator == '\\' ) {
			badSeparator = '/';
		} else {
			// If that character is neither a slash nor a backslash, the path is returned
			// unchanged.
			return path;
		}
		
		String out = path.replace( badSeparator, goodSeparator );
		return out;
		
	}
	
}
