package com.velronia.cache2;

import com.velronia.util.FileUtils2;
import com.velronia.util.HashUtil;

import java.io.File;

import unnamed.StringDecoder;

public class CacheStore {

	private File defaultDir;
	private static CacheStore instance = null;
	
	public void writeEntry(File dir, File inputFile, CacheEntry entry) {
		if (dir == null) {
			dir = defaultDir;
		}
		entry.writeXml(entryFile(dir, inputFile));
	}
	
	private File entryFile(File dir, File inputFile) {
		String key = HashUtil.toHex(HashUtil.digestStringBytes(inputFile.getAbsolutePath())) + "" + inputFile.getAbsolutePath().hashCode() + "" + inputFile.getName();
		return new File(dir, key + StringDecoder.decode(""));
	}

	public void setDefaultDir(File defaultDir) {
		this.defaultDir = defaultDir;
	}

	public CacheEntry readEntry(File inputFile) {
		return loadEntry(defaultDir, inputFile);
	}
	
	public static CacheStore getInstance() {
		if (instance == null) {
			instance = new CacheStore();
		}
		return instance;
	}

	private CacheStore() {
	}

	public  CacheEntry loadEntry(File dir, File inputFile) {
		File s2 = entryFile(dir, inputFile);
		if (!s2.exists()) {
			return null;
		}
		CacheEntry entry = new CacheEntry();
		if (entry.load(s2)) {
			return entry;
		}
		return null;
	}

	/**
	 * Stores or updates the cache entry for a file, or deletes it when the content is empty.
	 * @param dir Directory where cache entries are written to
	 * @param inputFile The file whose content has been cached
	 * @param content The content itself
	 * @param message The label stored with the entry
	 */
	public void store(File dir, File inputFile, String content, String message) {
		if (content == null || (FileUtils2.normalize(content, false).length() == 0)) {
			// There is no content. We should not cache, if already not. 
			File file = entryFile(dir, inputFile);
			file.delete();
		} else {
			// Update the cache entry.
			CacheEntry entry = loadEntry(dir, inputFile);
			if (entry == null) {
				entry = new CacheEntry();
			}
			entry.setLoaded(true);
			entry.setLabel(message);
			entry.setContent(content);
			writeEntry(dir, inputFile, entry);
		}		
	}
}
