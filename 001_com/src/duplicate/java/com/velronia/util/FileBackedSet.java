package com.velronia.util;

import com.velronia.core.log.Logger2;

import strings.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is a utility class for managing files that contain lines of data.
 * It provides in memory management of data, and can manage loads and
 *  saves to a persistent storage. 
 *
 */
public abstract class FileBackedSet {
	protected Set<String> entries;

	public FileBackedSet() {
		entries = new HashSet<String>();
	}

	public void load() {
		File inputFile = getFile();
		if (inputFile.exists())
			FileUtils2.readLines(entries, inputFile, true);
		else {
			initialize();
		}
	}

	public void save() {
		try {
			FileUtils2.writeLines(entries, getFile(), false);
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + getFile() + StringDecoder.decode("") + e.getMessage());
		}
	}

	public boolean add(String entry, boolean toLower) {
		if (toLower)
			entry = entry.toLowerCase();
		return entries.add(entry);
	}

	public boolean remove(String entry) {
		return entries.remove(entry);
	}

	public List<String> toSortedList() {
		List<String> list = new ArrayList<String>();
		list.addAll(entries);
		Collections.sort(list);
		return list;
	}

	public boolean contains(String entry) {
		return entries.contains(entry);
	}

	/**
	 * Returns the file that backs this set. Subclasses must
	 *  implement this method appropriately.
	 */
	protected abstract File getFile();

	/**
	 * Called by load when the backing file does not exist.
	 */
	protected abstract void initialize();
}
