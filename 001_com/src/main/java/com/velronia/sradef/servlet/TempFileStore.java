package com.velronia.sradef.servlet;

import com.velronia.util.FileBackedList;
import com.velronia.sradef.model.ServerSettings;

import java.io.File;

import unnamed.StringDecoder;

/**
 * 
 * <b>Description</b>:
 * <p>
 * Maintains the list of domain names whose requests are redirected when they
 * arrive over an insecure connection. The list is backed by a file in the
 * configuration folder.
 * 
**/
public class TempFileStore extends FileBackedList {
	
	private static TempFileStore instance = null; 
	private TempFileStore () {
		super(false, false, false);
	} 
	
	public static TempFileStore getInstance() {
		if (instance == null) {
			instance = new TempFileStore();
		}
		return instance;
	}
	
	/**
	 * Marks the list to be reloaded.
	 */
	public void purge () {
		super.needsReload();
	}
	
	@Override
	protected File getFile() {
		return new File(ServerSettings.getInstance().getConfigFilePath(), StringDecoder.decode(""));
	}
}
