package com.velronia.storage.journal;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import unnamed.StringDecoder;

/**
 * An instance of sub-class is used to maintain an index that maps each key to a set of values. The index is loaded
 * from and saved to a text file.
 */
public abstract class CacheIndex {

	protected StringBuffer lineBuffer = new StringBuffer();
	protected Hashtable<String, Set<String>> index = new Hashtable<>();
	protected boolean dirty = false;

	/**
	 * The file the index is loaded from and saved to.
	 */
	protected abstract File getIndexFile();

	/**
	 * Hook method can be implemented if items must be validated before they are added to the index. Exceptions can be
	 * thrown if the item is not a valid one.
	 * 
	 * @param key
	 * @param value
	 * @throws CheckedWrapperException
	 */
	protected void beforeAdd(String key, String value) throws CheckedWrapperException {
	}

	/**
	 * Separator to be used in the index file when key/value pairs are separated.
	 */
	protected abstract String getSeparator();

	/**
	 * The current size of the index.
	 */
	public int size() {
		return index.size();
	}

	/**
	 * Determines if the values must be stored in lower case.
	 * 
	 */
	protected boolean shouldLowercase() {
		return false;
	}

	public Set<String> getValues(String key) {
		return index.get(key);
	}

	/**
	 * Adds a mapping in the index. Each mapping consists of a key and a list of values. If there is no mapping for the
	 * key then it is added. If there was a mapping then the value is added to the set of values already there.
	 * 
	 * @param key
	 * @param value
	 */
	public void add2(String key, String value) throws CheckedWrapperException {

		if (value == null || key == null) {
			throw new CheckedWrapperException(StringDecoder.decode(""));
		}
		beforeAdd(key, value);
		if (shouldLowercase()) {
			value = value.toLowerCase();
		}

		if (index.containsKey(key)) {
			index.get(key).add(value);
		} else {
			Set<String> set = new HashSet<>();
			set.add(value);
			index.put(key, set);
		}
		dirty = true;
	}

	/**
	 * Loads the contents of the index file into the assigned hash table. If an error occurs it is logged.
	 */
	public void load() {

		File file = getIndexFile();
		if (!file.exists()) {
			return;
		}

		try {

			FileInputStream fin = new FileInputStream(getIndexFile());
			Reader in = new BufferedReader(new InputStreamReader(fin, StandardCharsets.UTF_8));
			LineNumberReader lin = new LineNumberReader(in);
			String line = null;
			while ((line = lin.readLine()) != null) {

				line = line.trim();
				if (line.startsWith(StringDecoder.decode(""))) {
					continue;
				}

				Tokenizer st = new Tokenizer(line, getSeparator(), true);
				int numTokens = st.countTokens();
				// Lines without a value are kept aside
				if (numTokens < 2) {
					lineBuffer.append(line).append(FileUtils2.LINE_SEPARATOR);
					continue;
				}
				String key = st.getToken(0);
				Set<String> set = new HashSet<>(5);
				for (int i = 1; i < numTokens; i++) {

					String token = st.getToken(i);
					if (token.trim().length() > 0) {
						set.add(token);
					}
				}
				index.put(key, set);
			}
			lin.close();
			in.close();

		} catch (IOException ie) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + file + StringDecoder.decode("") + ie.getMessage());
		}
	}

	public CacheIndex() {
		load();
	}

	/**
	 * Saves the contents of the index onto disk.
	 */
	public synchronized void save() {

		if (!dirty) {
			return;
		}

		File file = getIndexFile();
		try {

			FileOutputStream fout = new FileOutputStream(file, false);
			OutputStream out = new BufferedOutputStream(fout);

			Enumeration<?> keys = index.keys();
			while (keys.hasMoreElements()) {

				String key = (String) keys.nextElement();

				Set<?> set = (Set<?>) index.get(key);
				StringBuffer sb = new StringBuffer();
				sb.append(key).append(getSeparator());
				sb.append(FileUtils2.join(set, getSeparator()));
				sb.append(FileUtils2.LINE_SEPARATOR);

				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			}

			out.close();
			fout.close();
			dirty = false;

		} catch (IOException ie) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + file + StringDecoder.decode("") + ie.getMessage());
		}
	}
}
