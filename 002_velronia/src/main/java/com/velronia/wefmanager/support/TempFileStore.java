package com.velronia.wefmanager.support;

import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the chunks of uploads that arrive in several requests: each key gets a temporary file
 * the chunks are appended to, and the original file name the chunk belongs to.
 */
public class TempFileStore {

	private static TempFileStore instance = null;

	private final Map<String, File> files = new HashMap<String, File>();
	private final Map<String, String> names = new HashMap<String, String>();

	public static synchronized TempFileStore getInstance() {
		if (instance == null) {
			instance = new TempFileStore();
		}
		return instance;
	}

	/**
	 * Appends the data to the key's temporary file (made on the first call).
	 *
	 * @param received bytes of the upload received so far (with this chunk)
	 * @param total bytes the upload has in all
	 * @param name the original file name, kept when not null
	 * @return the key's temporary file
	 */
	public synchronized File appendBytes(String key, int received, int total, byte[] data, String name) {
		File file = files.get(key);
		try {
			if (file == null) {
				file = File.createTempFile("chunk", ".tmp");
				file.deleteOnExit();
				files.put(key, file);
			}
			OutputStream out = new FileOutputStream(file, true);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			PerfLog.logAt(40000, this, "Cannot store chunk " + key + " (" + received + "/" + total + "): " + e.getMessage());
		}
		if (name != null) {
			names.put(key, name);
		}
		return file;
	}

	/** @return the original file name kept for the key, or null */
	public synchronized String getContent(String key) {
		return names.get(key);
	}

	/** @return the key's temporary file, or null */
	public synchronized File getFile(String key) {
		return files.get(key);
	}

	/** Deletes the key's temporary file and forgets the key. */
	public synchronized void remove(String key) {
		File file = files.remove(key);
		names.remove(key);
		if (file != null && !file.delete()) {
			file.deleteOnExit();
		}
	}
}
