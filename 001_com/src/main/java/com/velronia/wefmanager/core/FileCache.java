/*
 * Keeps a singleton map from identifiers to temp files, each with a tag fixed when its entry is
 * created. appendBytes creates an entry on first use and appends bytes to its file. getFile and
 * getTag read an entry back, and remove deletes the file and drops the entry. An unknown
 * identifier is logged, and the getters then return null.
 */
package com.velronia.wefmanager.core;

import com.velronia.util.TempFileManager;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Maintains cached contents of certain files.
 */
public class FileCache {

	private static class CacheEntry {
		/**
		 * Each entry gets its own temp file from TempFileManager as soon as it is constructed,
		 * before any bytes are written.
		 */
		File file = TempFileManager.getInstance().createTempFileNamed(unnamed.L.m(""));
		String tag;

		CacheEntry (String tag) {
			this.tag	= tag;
		}
	}

	private static FileCache instance = null;
	private Hashtable<String, CacheEntry> entries = new Hashtable<String, CacheEntry> ();

	public File getFile (String identifier) {
		CacheEntry cs	= entries.get(identifier);
		if (cs == null) {
			Logger2.log(30000,this, unnamed.L.m("") + identifier);
			return null;
		}
		return cs.file;
	}

	public static FileCache getInstance () {
		if (instance == null) {
			instance	= new FileCache ();
		}
		return instance;
	}

	private FileCache() {
	}

	public void remove (String identifier) {
		CacheEntry cs	= entries.get(identifier);
		if (cs == null) {
			Logger2.log(30000,this, unnamed.L.m(""));
			return;
		}
		// The file is deleted before the entry is dropped, so a later appendBytes for the same
		// identifier starts a fresh entry with a new temp file.
		cs.file.delete();
		entries.remove(identifier);
	}

	public String getTag (String identifier) {
		CacheEntry cs	= entries.get(identifier);
		if (cs == null) {
			Logger2.log(30000,this, unnamed.L.m("") + identifier);
			return null;
		}
		return cs.tag;
	}

	/**
	 * Appends data to the file kept for the given identifier, creating the entry if needed.
	 * @return the file that holds the data
	 */
	public File appendBytes (String identifier, int expire, int append, byte [] bytes, String tag) {
		CacheEntry cs	= entries.get(identifier);
		if (cs == null) {
			// The tag is taken only when the entry is new. Later calls with a different tag leave
			// the stored one unchanged.
			cs	= new CacheEntry (tag);
			entries.put (identifier, cs);
		}

		try {
			// The file is opened in append mode, so repeated calls grow it. An IOException is
			// logged, and the file is still returned.
			FileOutputStream fos	= new FileOutputStream (cs.file, true);
			fos.write (bytes);
			fos.flush();
			fos.close();
		} catch (IOException io) {
			Logger2.log(40000,this, unnamed.L.m("") + cs.file + unnamed.L.m("") + io.getMessage());
		}

		return cs.file;
	}
}
