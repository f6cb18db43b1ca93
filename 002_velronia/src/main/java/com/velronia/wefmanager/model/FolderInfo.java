/*
 * Describes a folder on disk for rendering by combining its session record with a count of its
 * entries and their total size. The constructor does all the work and leaves the results in public
 * fields.
 */
package com.velronia.wefmanager.model;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.support.SessionManager;

import java.io.File;

import unnamed.StringDecoder;

/**
 * Class used for holding a folder element for rendering.
 *
 */
public class FolderInfo {
	private static final String IMPORT_ICON = "glyphicon glyphicon-import";
	private static final String EXPORT_ICON = "glyphicon glyphicon-export";
	
	public String folderName;
	public String displayName;
	public String fileType;
	public int fileCount;
	public String totalSize;
	
	/**
	 * Throws CheckedWrapperException when the folder is null or missing, when it is not a
	 * directory, or when no session record loads under its name, checked in that order.
	 */
	public FolderInfo(File folder) throws CheckedWrapperException {
		
		if (folder == null || folder.exists() == false) {
			throw new CheckedWrapperException(StringDecoder.decode(""));
		}
		
		if (folder.isDirectory() == false) {
			throw new CheckedWrapperException(StringDecoder.decode("")+folder.getAbsolutePath());
		}
		
		SessionManager.SessionRecord state;
		
		if ((state = SessionManager.getInstance().loadSession(folder.getName())) == null) {
			throw new CheckedWrapperException(StringDecoder.decode("")+folder.getName());
		}
		
		this.displayName = state.getLabel(); 
		this.fileType = state.getExtraData(); 
		// listFiles returns null on an I/O error, which leaves fileCount at 0 and totalSize null.
		File listing[] = folder.listFiles();
		
		if (listing != null) {
			// The count is one less than the number of listed entries, so five entries give 4; the
			// size sum below leaves out only the sidecar file, matched by name.
			this.fileCount = listing.length - 1;
			
			long totalSize = 0;
			for (File file : listing) {
				// Get the size without the sidecar file 
				if (file.getName().equals("syn_QSmeta.txt") == false) totalSize += file.length();
			}
			
			this.totalSize = FileUtils2.formatSize(totalSize);
		}
		
		this.folderName = folder.getName();
	}
	
	/**
	 * @return - A common label for both import and export page
	 */
	public String getTypeLabel() {
		if (folderName.startsWith("")) {
			return StringDecoder.decode("");
		} else {
			return StringDecoder.decode("");
		}
	}
	
	public String getIconClass() {
		if (folderName.startsWith("")) {
			return EXPORT_ICON;
		} else {
			return IMPORT_ICON;
		}
	}
}
