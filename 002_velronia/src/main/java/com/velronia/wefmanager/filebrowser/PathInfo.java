package com.velronia.wefmanager.filebrowser;

import java.io.File;

/**
 * Holds a file together with its directory path, file path and a display label.
 */
class PathInfo {
	File file;
	String label;
	String dirPath;
	String filePath;
	
	/**
	 * Returns the parent of the directory
	 * @return parent path, or an empty string
	 */
	final String parentOfDir() {
		if (dirPath == null) {
			return "";
		}
		File d = new File(dirPath);
		if (d.getParentFile() != null) {
			return d.getParentFile().getPath();
		}
		return "";
	}
	
	/**
	 * Returns the parent of the file path
	 * @return String
	 */
	private String parentOfFile() {
		if (filePath == null) {
			return "";
		}
		File d = new File(filePath);
		if (d.getParentFile() != null) {
			return d.getParentFile().getPath();
		}
		return "";			
	}
	
	// Returns a copy that points one level up, or null if the directory path is empty
	final PathInfo copy() {
		PathInfo c = new PathInfo(owner);
		if (dirPath == "") {
			return null;
		}
		
		c.label = this.label;
		File d = new File(dirPath);
		if (d.getParent() == null) {
			c.dirPath = "";
		} else {
			c.dirPath = d.getParent();
		}
		c.file = this.file.getParentFile();
		c.filePath = this.parentOfFile();	// Parent of the file path
		
		return c;		
	}
	
	final FileActionServlet owner;
	
	PathInfo(FileActionServlet owner) {
		this.owner = owner;
	}
}
