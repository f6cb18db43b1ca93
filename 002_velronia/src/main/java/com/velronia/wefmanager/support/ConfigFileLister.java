package com.velronia.wefmanager.support;

import java.io.File;
import java.io.FilenameFilter;

import com.velronia.util.ArchiveRotator;
import com.velronia.sradef.config.ServerConfig;

import unnamed.StringDecoder;

/**
 * Lists the files in the server home directory whose names end with one of several suffixes.
 *
 */
public class ConfigFileLister extends ArchiveRotator {

	/* (non-Javadoc)
	 * @see com.velronia.util.ArchiveRotator#getBaseDir()
	 */
	@Override
	protected File getBaseDir () {	
		return new File (ServerConfig.getInstance().getHomeWithSeparator());
	}

	
	/* (non-Javadoc)
	 * @see com.velronia.util.ArchiveRotator#createFilter()
	 */
	@Override
	protected FilenameFilter createFilter() {
		return new FilenameFilter(){

			/* (non-Javadoc)
			 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
			 */
			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith(StringDecoder.decode(""))) return true;
				if (name.endsWith(StringDecoder.decode(""))) return true;
				if (name.endsWith(StringDecoder.decode(""))) return true;
				if (name.endsWith(StringDecoder.decode(""))) return true;
				if (name.endsWith(StringDecoder.decode(""))) return true;
				return false;
			}				
		};
	}

}
