/*
 * Collects files in the order added, along with a creation time and a flag, and joins their names
 * into one text.
 */
package com.velronia.ajaxfe.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

public class UploadBatch {
	private List<File> files;
	private long created;
	private boolean flagged;
	
	public List<File> getFiles() {
		return files;
	}
	
	public void addFile(File paraFile) {
		// No null check; duplicates are kept.
		files.add(paraFile);
	}

	public UploadBatch(boolean flagged) {
		this.flagged = flagged;
		// Creation time in milliseconds since the epoch, fixed at construction.
		this.created = System.currentTimeMillis();
		files = new ArrayList<File>();
	}
	
	/**
	 * For example, files a.txt and b.txt give "a.txt", CR LF, "b.txt"; an empty list gives an
	 * empty string.
	 */
	public String joinNames() {
		StringBuffer toReturn = new StringBuffer();
        for (int i = 0; i < files.size(); i++) {
           if (i == 0) {
        	   toReturn.append(files.get(i).getName());
           } else {
        	   toReturn.append("\r\n").append(files.get(i).getName());
           }
        }
        return toReturn.toString();
	}
	
	@Override
	public String toString() {
		StringBuffer toReturn = new StringBuffer();
        for (int i = 0; i < files.size(); i++) {
           if (i == 0) {
        	   toReturn.append(files.get(i).getName());
           } else {
        	   toReturn.append(StringDecoder.decode("")).append(files.get(i).getName());
           }
        }
        return toReturn.toString();
	}

	public long getCreated() {
		return created;
	}
	
	public boolean getFlagged() {
		return flagged;
	}
}
