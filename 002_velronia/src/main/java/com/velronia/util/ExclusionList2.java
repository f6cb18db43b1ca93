/*
 * Keeps a list of address patterns backed by a file, created once through a lazy singleton. The
 * constructor and `load` fill the list, and `matches` reloads it if needed before testing input
 * against each entry with `NetmaskFormatter`. `load` lets the parent read the raw lines and then
 * rebuilds the entries: lines with a certain prefix are trimmed, limited and split into usable
 * tokens, while other lines are kept as they are.
 */
package com.velronia.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.dns.lookup.NetmaskFormatter;
import com.velronia.perflog.PerfLog;

import strings.StringDecoder;

public class ExclusionList2 extends FileBackedSet {

	@Override
	protected String buildContent() {
		StringBuilder strb = new StringBuilder(StringDecoder.decode(""));
		strb.append(FileUtils2.SEPARATOR).append(StringDecoder.decode(""));
		strb.append(FileUtils2.SEPARATOR).append(StringDecoder.decode(""));
		strb.append(FileUtils2.SEPARATOR).append(StringDecoder.decode(""));
		strb.append(FileUtils2.SEPARATOR).append(StringDecoder.decode(""));
		strb.append(FileUtils2.SEPARATOR).append(StringDecoder.decode(""));
		strb.append(FileUtils2.SEPARATOR).append(StringDecoder.decode(""));
		strb.append(FileUtils2.SEPARATOR);
		return strb.toString();
	}
	
	private ExclusionList2() {
		super(false, false, true);
		// Loading in the constructor means the first `getInstance` call already returns a filled
		// list.
		load();
	}

	private static ExclusionList2 instance = null;
	
	public static ExclusionList2 getInstance() {
		// Built on the first call; later calls return the same object.
		if (instance == null) instance = new ExclusionList2();
		return instance;
	}
	
	public boolean matches(String str) {
		// `reloadIfChanged` runs before the entries are read, so this check sees any refresh it
		// makes.
		reloadIfChanged();
		Collection<String> entries = getEntries(false);
		// Returns true on the first matching pattern; an empty collection gives false.
		for (String ipPattern : entries ) {
			if (NetmaskFormatter.matches(str, ipPattern)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public File getBackingFile() {
		// The path comes from a system property, with a decoded default used when the property is
		// not set.
		String path = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		return new File(path);
	}
	

	@Override
	protected void load() {
		super.load();

		Collection<String> cleanedEntries;
		// The same kind of collection that `useHashSet` selects is kept, so a set also drops
		// duplicate tokens.
		if (useHashSet)
			cleanedEntries = new HashSet<String>();
		else
			cleanedEntries = new ArrayList<String>();
		
		for (String entry : entries) {
			// The prefix test ignores case because the entry is lowercased first.
			if (entry.toLowerCase().startsWith(StringDecoder.decode(""))) {
				try {
					String limited = FileUtils2.limitText(entry.trim(), 5000, "");
					String [] tokens = FileUtils2.splitTokens(limited);
					for (String token : tokens) {
						if (FileUtils2.isUsableToken(token, true)) {
							cleanedEntries.add(token);
						}
					}
				} catch (ErrorCodeException e) {
					// A line that fails is logged and skipped; the remaining lines are still
					// processed.
					PerfLog.logAt(40000, this, StringDecoder.decode("") + entry + StringDecoder.decode("") + e.getMessage());
				}
			} else {
				cleanedEntries.add(entry);				
			}
		}	// next
		// The cleaned collection replaces the entries only after every line has been handled.
		this.entries = cleanedEntries;
	}
	
}
