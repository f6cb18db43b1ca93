package com.velronia.util;

import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Strings;

/**
 * Wrapper class to keep a persistent set of string, in most cases the strings
 * keep changing over the runtime of the application. For example, the application
 * keeps a list of servers (hosts). Then as the application executes over time it
 * 'discovers' new hosts. The class provides utilities to add new hosts, save them
 * persistently in a file and load the set whenever the application restarts. 
 * The class uses a HashSet to keep the values to ensure that the values are unique.
 * 
 */
public abstract class PersistentStringSet {

	/**
	 * Keeps the list of entries in the persistent set.
	 */
	protected Set<String> entries = new HashSet<String>();

	/**
	 * Saves the set to the persistent storage. 
	 */
	public void save() {
		try {
			FileUtils.saveToFile (entries, getFile(), false);
		} catch (IOException ex) {
			PerfLog.logAt (40000, this, Strings.decode("") +  getFile() + Strings.decode("") + ex.getMessage());
		}
	}

	/**
	 * Load the file from the persistent storage. If the file is not there, then it should
	 * call the 'initialize' method. 
	 */
	public void load() {
		File file = getFile();
		if (file.exists()) {
			FileUtils.loadFromFile (entries, file, true);
		} else {
			initialize();
		}
	}
	
	/**
	 * Adds a new entry to the set. It is possible that the given entry already exists, the
	 * set guarantees uniqueness. 
	 * @param entry - Entry to add to the set. 
	 * @param lower - if true then lowercase string will be added. 
	 * @return true if the added entry is unique, that is, it was not already in the set. 
	 */
	public boolean add (String entry, boolean lower) {
		if (lower) {
			entry = entry.toLowerCase();
		}
		boolean b = entries.add (entry);
		return b;
	}

	/**
	 * Removes the given entry from the set. 
	 * @param entry - Entry to remove from the set. 
	 * @return true if the entry removed successfully, false otherwise.
	 *  
	 */
	public boolean remove (String entry) {
		boolean b = entries.remove (entry);
		return b;
	}

	/**
	 * Returns true if the set contains the given string.
	 * @param str - String to check for.
	 * @return true if the string exists in the set.
	 *  
	 */
	public boolean contains (String str) {
		boolean b = entries.contains (str);
		return b;
	}
	
	/**
	 * The method returns the File associated with the set. 
	 * @return File object where the information is persisted. 
	 */
	protected abstract File getFile();
	

	/**
	 * The following method is invoked if the file represented by 'getFile' does
	 * not exist, typically for the first run. <br><br>
	 * The child classes should initialize the set in this method (for example, by adding
	 * localhost if maintaining a list of hosts). <br><br>
	 * The classes should also save the information in the file. 
	 */
	protected abstract void initialize();

	/**
	 * The method returns the data in the set in sorted order.
	 * @return  Sorted list of elements. 
	 */
	public List<String> sortedEntries() {

		List<String> list = new ArrayList<String>();
		list.addAll (entries);
		Collections.sort (list);
		return list;
	}

}
