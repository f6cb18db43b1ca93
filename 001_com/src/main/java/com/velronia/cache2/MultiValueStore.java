/*
 * Keeps a map from each key to a set of distinct values, filled from text lines that a Tokenizer
 * splits into key and value, with optional lowercasing and a ConflictResolver that may reject a
 * line. Content comes from a file or a string, and before each file load restoreFromBackup
 * replaces a missing or shorter file with its backup. save writes one line per key and value pair,
 * first moving the old file to the backup path when a system property enables it, and deletes the
 * backup after a complete write. merge, addValue and removeKey change the map in place, and reload
 * swaps in a freshly read one.
 */
package com.velronia.cache2;

import com.velronia.errors.ConfigException;
import com.velronia.util.Tokenizer;
import com.velronia.files.FileInfoTool;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.StringDecoder;

public class MultiValueStore {

	/**
	 * Hashtable, so null keys and null values are refused; reload replaces this map as a whole.
	 */
	private Map<String, Set<String>> entries = new Hashtable<String, Set<String>>();
	private static final String EMPTY_KEY = "";
	/**
	 * Message of the last IOException from loadFile, read through getError.
	 */
	private String error;
	/**
	 * May be null, as in CacheTest's string-built stores, and then parse accepts every line.
	 */
	private ConflictResolver resolver;
	// When false, keys or values are lowercased on load and lookup

	private boolean caseSensitiveKeys;
	private boolean caseSensitiveValues;
	private static final String EMPTY_VALUE = "";
	/**
	 * Stays null for stores built from a string, so save and reload do nothing for them.
	 */
	private File file;

	/**
	 * Returns the backup file kept beside the given file.
	 */
	File toBackupFile(File file) {
		return new File(file.getParentFile(), new StringBuilder(String.valueOf(file.getName())).append("").toString());
	}

	/**
	 * Uses NullConflictResolver and false for both flags, so keys and values are lowercased.
	 */
	public MultiValueStore(File file) throws ConfigException {
		this(file, new NullConflictResolver(), false, false);
	}

	public boolean isCaseSensitiveValues() {
		return caseSensitiveValues;
	}

	/**
	 * Restores the file from its backup when the file is missing
	 * or shorter than the backup.
	 */
	private void restoreFromBackup(File file) {

		File backupFile = toBackupFile(file);
		if (!backupFile.exists()) {
			return;
		}
		// If the move fails, control reaches the length check below, where a missing file has
		// length 0.
		if (! file.exists()) {			
			Logger2.log(30000, this, new StringBuilder(StringDecoder.decode("")).append(file).append(StringDecoder.decode("")).toString());
			if (FileInfoTool.createOperations().move(backupFile, file)) {
				// move ok
				return;
			}
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(backupFile).append(StringDecoder.decode("")).append(file).toString());
		}
		// A shorter file is replaced: for example, an 800-byte file beside a 1200-byte backup is
		// deleted, and the backup is moved into its place.
		if (file.length() < backupFile.length()) {
			Logger2.log(30000, this, new StringBuilder(StringDecoder.decode("")).append(file).append(StringDecoder.decode("")).toString());
			if (! file.delete()) {
				Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(file).append(StringDecoder.decode("")).toString());
				return;				
			}
			if (FileInfoTool.createOperations().move(backupFile, file)) {
				// move ok
				return;
			}
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(backupFile).append(StringDecoder.decode("")).append(file).toString());

		}
	}

	/**
	 * Returns the stored set itself, so changes by the caller alter the store; an unknown key gets
	 * a new empty set that is not stored. The key is not lowercased here, unlike in contains.
	 */
	public Set<String> getValues(String key) {
		Set<String> v = entries.get(key);
		if (v == null) {
			return new HashSet<String>();
		}
		return v;
	}

	/**
	 * The result of loadFile is ignored, so a missing file yields an empty store.
	 */
	public MultiValueStore(File file2, ConflictResolver resolver, boolean caseSensitiveKeys, boolean caseSensitiveValues) throws ConfigException {
		if (file2 == null) {
			throw new ConfigException(StringDecoder.decode(""));
		}
		this.file = file2;
		this.caseSensitiveKeys = caseSensitiveKeys;
		this.caseSensitiveValues = caseSensitiveValues;
		this.resolver = resolver;
		loadFile(entries);
	}

	public int size() {
		return this.entries.size();
	}

	public boolean isCaseSensitiveKeys() {
		return caseSensitiveKeys;
	}

	private boolean deleteBackup(File file) {
		File f2 = toBackupFile(file);
		if (!f2.exists()) {
			return true;
		}
		boolean deleted = f2.delete();
		if (!deleted) {
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(f2).append(StringDecoder.decode("")).toString());
		}		
		return deleted;
	}

	public MultiValueStore(String content, ConflictResolver resolver, boolean caseSensitiveKeys, boolean caseSensitiveValues) throws IOException {
		this.caseSensitiveKeys = caseSensitiveKeys;
		this.caseSensitiveValues = caseSensitiveValues;
		this.resolver = resolver;
		parse(entries, new StringReader(content));
	}

	/**
	 * Returns false only when the file is still absent after the restore attempt; an IOException
	 * is kept in error, and the pairs parsed before it stay in the map.
	 */
	private boolean loadFile(Map<String, Set<String>> store) {
		restoreFromBackup(file); // make sure, in case of an error happening when writing the cache, we have a restored copy to go back to.
		if (!file.exists()) {
			return false;
		}
		try {
			Reader reader = new FileReader(file);
			parse(store, reader);
			reader.close();
		} catch (IOException ioe) {
			error = ioe.getMessage();
		}
		return true;
	}

	/**
	 * Returns how many values the removed key held, or 0 for an unknown key.
	 */
	public int removeKey(String key) {
		Set<String> values = entries.remove(key);
		if (values == null) {
			return 0;
		}
		return values.size();
	}

	/**
	 * Returns a sorted copy, so callers cannot change the store through it; the list is empty for
	 * an unknown key.
	 */
	public List<String> getSortedValues(String key) {
		List<String> s = new ArrayList<String>();
		Set<String> v = entries.get(key);
		if (v != null && v.size() > 0) {
			s.addAll(v);
			Collections.sort(s);
		}
		return s;
	}

	private boolean isPropertyEnabled() {
		return System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""));
	}

	/**
	 * Skips the case folding and the resolver check that parse applies.
	 */
	public Set<String> addValue(String key, String value) {
		return addToMap(key, value, entries);
	}

	public String getError() {
		return error;
	}

	/**
	 * Loads the file into a new map and then replaces the current entries with it.
	 */
	public void reload() {
		if (file == null) {
			return;
		}
		// Loading into a separate map keeps the current entries in use until the read ends; any
		// unsaved additions are then dropped.
		Map<String, Set<String>> map = new Hashtable<String, Set<String>>();
		loadFile(map);
		entries = map;
	}

	/**
	 * Runs only when the property is enabled; an earlier backup is deleted before the current file
	 * is moved there, and a failed move is logged while save goes on to overwrite the file.
	 */
	private void backup(File file2) {
		if (! isPropertyEnabled()) {
			return;
		}
		deleteBackup(file2);
		File s2 = toBackupFile(file2);
		if (! FileInfoTool.createOperations().move(file2, s2)) {
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(file2).append(StringDecoder.decode("")).append(s2).toString());
		}
	}

	/**
	 * Keys already present get vs's values added to their own set, so local {a,b} merged with
	 * {b,c} becomes {a,b,c}; new keys get a copy, so later changes to vs do not reach this store.
	 */
	public void merge(MultiValueStore vs) {
		Iterator<String> itr = vs.entries.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			Set<String> altvals = vs.entries.get(key);
			if (entries.containsKey(key)) {
				Set<String> local = entries.get(key);
				local.addAll(altvals);
				continue;
			}
			Set<String> allvals = new HashSet<String>();
			allvals.addAll(altvals);
			entries.put(key, allvals);
		}
	}

	/**
	 * Folds the key and value by the same flags parse used, so lookups match the stored text.
	 */
	public boolean contains(String key, String value) {
		if (! caseSensitiveKeys) {
			key = key.toLowerCase();
		}
		if (! caseSensitiveValues) {
			value = value.toLowerCase();
		}
		Set<String> values = entries.get(key);
		if (values == null) {
			return false;
		}
		return values.contains(value);
	}

	/**
	 * i counts every line read so warnings can name it; lines with fewer than two tokens are
	 * logged and skipped, tokens past the second are ignored, and a non-null resolver message is
	 * logged and drops the line.
	 */
	private void parse(Map<String, Set<String>> filed, Reader xxx) throws IOException {
		LineNumberReader reader = new LineNumberReader(xxx);
		int i = 0;
		String line;
		while ((line = reader.readLine()) != null) {
			i++;
			if (line.isEmpty()) {
				continue;
			}
			Tokenizer t = new Tokenizer(line, StringDecoder.decode(""), '"', false);
			if (t.countTokens() < 2) {
				Logger2.log(30000, EMPTY_KEY, new StringBuilder(StringDecoder.decode("")).append( i).append(StringDecoder.decode("")).toString());
				continue;
			}
			String key = caseSensitiveKeys ? t.getToken(0) : t.getToken(0).toLowerCase();
			String value = caseSensitiveValues ? t.getToken(1) : t.getToken(1).toLowerCase();
			if (resolver != null) {
				String msg = resolver.resolve(key, value);
				if (msg != null) {
					Logger2.log(40000, EMPTY_KEY, msg);
					continue;
				}
			}
			addToMap(key, value, filed);									
		}
	}

	public void save() {
		if (file == null) {
			return;
		}
		String sep = "\r\n";
		try {
			// max limits how many keys are written; a value of 0 or less means no limit.
			int max = Integer.parseInt(System.getProperty(StringDecoder.decode(""), EMPTY_VALUE));
			int count = 0;
			boolean alert = false;
			
			backup(file);
			FileOutputStream out = new FileOutputStream(file);
			Iterator<String> itr = entries.keySet().iterator();
			while (itr.hasNext()) {
				count++;
				String key = itr.next();
				Set<String> values = entries.get(key);
				if (values != null) {
					Iterator<String> vitr = values.iterator();
					while (vitr.hasNext()) {
						String value = vitr.next();
						// Each pair becomes key, separator, value and CRLF, encoded by getBytes
						// with the platform default charset.
						String s = new StringBuilder(EMPTY_KEY).append(key).append(StringDecoder.decode("")).append(value).append(EMPTY_VALUE).append(sep).toString();
						out.write(s.getBytes());
					}
				}
				// count rises before a key is written and the check runs after it, so max 100
				// writes 101 keys before stopping.
				if (max > 0 && count > max) {
					// Truncate the file
					alert = true;
					break;
				}
			}
			out.close();
			// After a truncated write the backup, if one was made, is kept and a warning is
			// logged; a complete write removes the backup.
			if (alert) {
				Logger2.log(30000, this, StringDecoder.decode(""));
			} else {
				deleteBackup(file);
			}
		} catch (IOException ioe) {
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(file).toString());
		}
	}

	/**
	 * A new key gets a fresh set holding the value, and a value already present is logged and not
	 * added again; the live set is returned in both cases.
	 */
	private Set<String> addToMap(String key, String value, Map<String, Set<String>> entries) {
		Set<String> values = entries.get(key);
		if (values == null) {
			values = new HashSet<String>();
			values.add(value);
			entries.put(key, values);
			return values;
		}
		if (values.contains(value)) {
			Logger2.log(10000, EMPTY_KEY, new StringBuilder(String.valueOf(value)).append(StringDecoder.decode("")).toString());
			return values;
		}
		values.add(value);
		return values;
	}
}
