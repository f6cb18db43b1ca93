/*
 * Lazily created singleton list of address patterns, loaded from a file named by a system
 * property, which has a default. After the base load, each item with a special prefix is replaced
 * by the valid lines read from the source it names. matches then tests the text against every item
 * with IpAddressUtils.
 */
package com.velronia.util;

import com.velronia.errors.AppException;
import com.velronia.dns.IpAddressUtils;
import com.velronia.core.log.Logger2;

import strings.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class PatternList extends FileBackedList {
	private static PatternList instance = null;
	
	@Override
	public File getFile() {
		return new File(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
	}

	private PatternList() {
		super(false, false, true);
		load();
	}

	public static PatternList getInstance() {
		if (instance == null)
			instance = new PatternList();
		return instance;
	}

	public boolean matches(String text) {
		this.needsReload();
		// Returns true at the first matching item, and false for an empty list.
		Iterator<String> itr = this.getItems(false).iterator();
		while (itr.hasNext()) {
			if (IpAddressUtils.isAddressMatch(text, itr.next()))
				return true;
		}
		return false;
	}

	@Override
	protected String getHeader() {
		return new StringBuilder(StringDecoder.decode(""))
		.append(FileUtils2.EOL).append(StringDecoder.decode("")).append(FileUtils2.EOL)
		.append(StringDecoder.decode("")).append(FileUtils2.EOL).append(StringDecoder.decode("")).append(FileUtils2.EOL)
		.append(StringDecoder.decode("")).append(FileUtils2.EOL)
		.append(StringDecoder.decode("")).append(FileUtils2.EOL)
		.append(StringDecoder.decode("")).append(FileUtils2.EOL).toString();
	}

	@Override
	protected void load() {
		super.load();
		Collection<String> unique = null;
		PatternList ip = this;
		// The inherited unique flag picks a HashSet, which drops duplicates, or an ArrayList,
		// which keeps order and duplicates.
		if (ip.unique)
			unique = new HashSet<String>();
		else
			unique = new ArrayList<String>();
		Iterator<String> itr = this.items.iterator();
		while (itr.hasNext()) {
			String item = itr.next();
			// Items with this prefix point to a source whose valid lines are added in place of the item
			if (item.toLowerCase().startsWith(StringDecoder.decode(""))) {
				try {
					// Each line that passes isValidEntry is added. On AppException the item is
					// logged and contributes nothing, since it is never added itself.
					String[] files = FileUtils2.splitLines(FileUtils2.readText(item.trim(), 5000, ""));
					for (String file : files) {
						if (FileUtils2.isValidEntry(file, true))
							unique.add(file);
					}
				} catch (AppException e) {
					Logger2.log(40000, this, StringDecoder.decode("") + item + StringDecoder.decode("") + e.getMessage());
				}
			} else {
				unique.add(item);
			}
		}
		// The prefixed items themselves never remain in the list, only their expanded lines.
		this.items = unique;
	}
}
