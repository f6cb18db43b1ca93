package com.velronia.wefmanager.support;

import com.velronia.sradef.util.ProgramUpdater;
import com.velronia.util.FileUtils2;

import java.io.File;

import unnamed.StringDecoder;

/**
 * Static class
 */
public class SettingsInitializer {

	/**
	 * Passes the version details to the program updater. A build number stored
	 * in a file replaces the default one; the file is deleted once read.
	 */
	public static void loadSettings () {
		int buildNo = 1633;
		
		try {
			File file = new File (StringDecoder.decode(""));
			if (file.exists ()) {
				buildNo = Integer.parseInt (FileUtils2.readText (file).trim());
				file.delete ();
			}
		} catch (Throwable ex) {
			// keep the default build number
		}

		ProgramUpdater.getInstance().setBaseVersion(StringDecoder.decode(""));
		ProgramUpdater.getInstance().setBuildSuffix(StringDecoder.decode(""));
		ProgramUpdater.getInstance().setCurrentBuild(buildNo);
	}
}
