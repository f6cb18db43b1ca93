/*
 * Deletes the files in a fixed folder whose names match a fixed regex and returns how many
 * matched; any failure is logged and gives 0.
 */
package com.velronia.wefmanager.support;

import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.FilenameFilter;

import unnamed.StringDecoder;

/**
   Deletes the files of a folder whose names match a pattern and returns
   how many were found.
*/
public class TempFileCleaner {

	public int deleteMatchingFiles () {
		try {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept (File dir, String name) {
					if (name == null) {
						return false;
					} else {
						return name.matches(StringDecoder.decode(""));
					}

				}
			};

			// A missing or unreadable folder makes listFiles return null, so the loop throws into
			// the catch below.
			File[] files = new File (StringDecoder.decode("")).listFiles(filter);
			int count = 0;
			for (File file : files) {
				// Counted before delete, whose result is ignored, so matches that fail to delete
				// still count.
				count++;
				file.delete();
			}
			return count;
		} catch (Throwable ex) {
			PerfLog.logAt (40000, this, StringDecoder.decode("")
					+ ex.getClass().getName() + StringDecoder.decode("") + ex.getMessage());
			
			return 0;
		}
	}

}
