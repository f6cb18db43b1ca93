/*
 * Wraps a recycle bin entry for display and reads every value from that entry on each call.
 * getRelativePath resolves the owner's base folder through UserDirectory and expresses the
 * original location relative to it.
 */
package com.velronia.wefmanager.model;

import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.FileEntry;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.recycle.RecycleBinEntry;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import unnamed.StringDecoder;

/**
 * A class used to store information about a deleted file for display on the recycle bin.
 *
 */
public class FileView {

	private RecycleBinEntry file;
	
	public FileView(RecycleBinEntry file) {
		this.file = file;
	}
	
	public String getDisplayName() {
		return file.getKey();
	}
	
	/**
	 * Formats the entry's deletion time through formatValue, not a size.
	 */
	public String getFormattedSize() {
		return FileUtils2.formatValue(file.getDeletionTime());
	}
	
	public boolean isFolder() {
		return file.isFolder();
	}
	
	public String getRelativePath() {
		Path userFolderPath;
		
		// An empty user id means the base folder is found by user name, otherwise it is found by
		// user id; if either lookup fails, a decoded fallback is returned.
		if (file.getUserId().equals("") ) {
			CacheFolder cacheFolder = UserDirectory.getInstance().findFolder(file.getUserName());
			if (cacheFolder == null) return StringDecoder.decode("");
			userFolderPath = Paths.get(cacheFolder.getDirectory());
		} else {
			FileEntry fileEntry = UserDirectory.getInstance().getEntry(file.getUserId());
			if (fileEntry == null) return StringDecoder.decode("");
			userFolderPath = Paths.get(fileEntry.getLocalPath());
		}
		
		String fileFolderPath = file.getOriginalPath();
		
		// For folders, build the path from the parent directory and the folder name
		if (file.isFolder()) {
			// For folders, the path is the parent of the original path joined with the stored
			// folder name.
			File f = new File(fileFolderPath);
			fileFolderPath = f.getParentFile().getAbsolutePath() + FileUtils2.SEPARATOR + file.getFolderName();
		}
		
		// For example, base /data/u1 and path /data/u1/docs/a.txt give docs/a.txt.
		Path relativePath = userFolderPath.relativize(Paths.get(fileFolderPath));
		
		return relativePath.toString();
	}
	
	public String getFileName() {
		return file.getUserName();
	}			
	
	public String getSizeSummary() {
		// Pairs the original size with the current length of the recycled file; File.length
		// reports 0 if that file is missing.
		File partialFile = new File(file.getRecycledPath());
		long partialSize = partialFile.length();
		
		return FileUtils2.formatSize(file.getOriginalSize())+ StringDecoder.decode("") +
				FileUtils2.formatSize(partialSize);
	}

}
