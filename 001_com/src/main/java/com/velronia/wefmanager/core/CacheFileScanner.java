/*
 * Supplies ArchiveManager with a root directory, taken from the configured path in ServerSettings,
 * and a filename filter that accepts names ending with any of five suffixes decoded by
 * StringDecoder.
 */
package com.velronia.wefmanager.core;

import com.velronia.util.ArchiveManager;
import com.velronia.sradef.model.ServerSettings;

import java.io.File;
import java.io.FilenameFilter;

import unnamed.StringDecoder;

public class CacheFileScanner extends ArchiveManager {

	/* (non-Javadoc)
	 * @see com.velronia.util.ArchiveManager#getRootDir()
	 */
	@Override
	protected File getRootDir() {
		// A new File is built from the setting on each call rather than cached.
		return new File(ServerSettings.getInstance().getConfigFilePath());
		
	}

	/* (non-Javadoc)
	 * @see com.velronia.util.ArchiveManager#getFileFilter()
	 */
	@Override
	protected FilenameFilter getFileFilter() {
		return new FilenameFilter(){
			@Override
			public boolean accept(File dir, String name) {
				// Suffixes are tried in order and the first match returns true; a name matching
				// none returns false.
				if(name.endsWith(StringDecoder.decode("")))
					return true;
				else if(name.endsWith(StringDecoder.decode("")))
					return true;
				else if(name.endsWith(StringDecoder.decode("")))
					return true;
				else if(name.endsWith(StringDecoder.decode("")))
					return true;
				else if(name.endsWith(StringDecoder.decode("")))
					return true;
				else
					return false;
			}
			
		};
	}

}
