/*
 * Looks for a home directory in two steps. The first candidate is built from one system property.
 * The second comes from another system property, which falls back to a stored setting, with a
 * suffixed variant tried only on Solaris. The first candidate that exists is returned.
 */
package com.velronia.sradef.util;

import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.sradef.config.ServerSettings;

import unnamed.StringDecoder;

import java.io.File;

/**
 * Locates a home directory from system properties and stored settings*/

public class AppHomeLocator {

	public static File findHomeDir() {
		String appHome = System.getProperty(StringDecoder.decode(""));
		File f = null;
		if (appHome != null) {
			// The first candidate appends two decoded segments to the property value, and Solaris
			// adds a further suffix.
			appHome = appHome + FileUtils2.fileSeparator + StringDecoder.decode("") + FileUtils2.fileSeparator + StringDecoder.decode("") ;
			if (PlatformInfo.isSolaris()) {
				appHome += StringDecoder.decode("");
			}
			
			f = new File(appHome );
			if (f.exists()) {
				return f;
			} 
		} 
			
		appHome = System.getProperty(StringDecoder.decode(""),
				ServerSettings.getInstance().getRawString(StringDecoder.decode("")));
		
		if (appHome != null && !appHome.isEmpty()) {
			File f1 = new File(appHome);
			if (f1.exists()) {
				return f1;
			}
			if (PlatformInfo.isSolaris()) {
				File f2 = new File(appHome + StringDecoder.decode(""));
				if (f2.exists()) {
					return f2;
				}
			}
			return null;
		} 
		// Reached only when the second source is null or empty. The result is then null, or the
		// first candidate even though it does not exist.
		return f;
	} 
}
