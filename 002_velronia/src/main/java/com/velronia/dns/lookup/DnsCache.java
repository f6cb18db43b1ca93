/*
 * Keeps one process-wide table of cache entries keyed by string, created on the first getInstance
 * call and registered with the task registry from the constructor. The value, note and kind
 * setters create a CacheEntry under the key on first use and update it afterwards, while the
 * getters return null for unknown keys. The StoredItem methods expose the table: flush and isValid
 * empty it, getSize counts keys, and two methods walk every entry to total keys and values, one of
 * them also building a text report.
 */
package com.velronia.dns.lookup;

import com.velronia.w.callbacks.StoredItem;
import com.velronia.util.FileUtils2;
import com.velronia.util.TaskRegistry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * CacheProvider for storing of all the lookup results.
 * A global repository
 * 
 * @see StoredItem
 * @see CacheEntry
 *
 */
public class DnsCache implements StoredItem {

	/**
	 * Created lazily by getInstance and kept for the life of the class.
	 */
	private static DnsCache instance = null;
	/**
	 * Initial capacity 997; isValid replaces the table with a new one of the same capacity.
	 */
	private Hashtable<String, CacheEntry> entries = new Hashtable<String, CacheEntry>(997);
	private String origin;

	public static DnsCache getInstance() {
		if (instance == null) {
			instance = new DnsCache();
		}
		return instance;
	}

	public List<String> getValues(String key) {

		CacheEntry ce;
		// Null both for an unknown key and for an entry with no values, since CacheEntry.getValues
		// turns an empty list into null; after setNote("a", "x") alone, getValues("a") is null.
		if ((ce = (CacheEntry) entries.get(key)) == null) return null;
		return ce.getValues();
	}

	@Override
	public void release() {
		// Records where release was called from, which getChecksum later returns, then registers
		// the cache.
		this.origin = FileUtils2.callerLocation(new Throwable());
		TaskRegistry.getInstance().addItem(this);
	}

	@Override
	public void close() {

		TaskRegistry.getInstance().removeItem(this);
	}

	@Override
	public void flush() {

		this.isValid();
	}

	@Override
	public boolean isValid() {

		// Empties the cache by clearing the current table and swapping in a fresh one, then always
		// reports true; flush relies on this.
		this.entries.clear();
		this.entries = new Hashtable<String, CacheEntry>(997);
		return true;
	}

	@Override
	public String getFullPath() {

		CacheEntry ce;
		// The loop counts entries in i and adds up values in i2, skipping entries whose getValues
		// is null; two entries holding 3 and 0 values give 2 and 3.
		int i = 0;
		int i2= 0;
		for (Enumeration<CacheEntry> e = entries.elements(); e.hasMoreElements();) {
			ce = (CacheEntry) e.nextElement();
			if (ce.getValues() != null)  i2+= ce.getValues().size();
			i++;
		}

		return unnamed.A.j("")+i+unnamed.A.j("")+i2;
	}

	/**
	 * Private, so getInstance is the only way in; calling release here registers the single
	 * instance once, when it is first built.
	 */
	private DnsCache() {

		release();
	}

	@Override
	public String getOriginalLmd() {

		CacheEntry ce;
		// Each entry gives a key line with its kind, a note line, one line per value or a lone
		// prefix, then a blank line; a footer adds the same counts as getFullPath.
		StringBuffer sb = new StringBuffer(32768);
		int i = 0;
		int i2= 0;

		for (Enumeration<CacheEntry> e = entries.elements(); e.hasMoreElements();) {
			ce = (CacheEntry) e.nextElement();
			sb.append(ce.getName()).append(unnamed.A.j("")).append(ce.getKind()).append(FileUtils2.NEWLINE);
			sb.append(FileUtils2.pad("", ce.getName().length(), ' ')).append(unnamed.A.j("")).append(ce.getNote()).append(FileUtils2.NEWLINE);
			if (ce.getValues() != null) {
				for (int j = 0; j < ce.getValues().size(); j++) {
					sb.append(FileUtils2.pad("", ce.getName().length(), ' ')).append(unnamed.A.j(""))
						.append(ce.getValues().get(j).toString()).append(FileUtils2.NEWLINE);
				}
			} else {
				sb.append(FileUtils2.pad("", ce.getName().length(), ' ')).append(unnamed.A.j(""));
			}
			sb.append(FileUtils2.NEWLINE);
			if (ce.getValues() != null)  i2+= ce.getValues().size();
			i++;
		}

		sb.append(FileUtils2.NEWLINE).append(unnamed.A.j("")).append(FileUtils2.NEWLINE);
		sb.append(unnamed.A.j(""))
			.append(i).append(unnamed.A.j("")).append(i2);
		return sb.toString();
	}

	@Override
	public String getChecksum() {

		// Empty string until release has stored an origin.
		if (origin == null) return "";
			else return origin;
	}

	@Override
	public int getSize() {

		return this.entries.size();
	}

	@Override
	public String getMimeType() {

		return unnamed.A.j("");
	}

	public void addValue(String key, String value) {
		CacheEntry ce;

		if ((ce = (CacheEntry) entries.get(key)) == null) {
			// Building the entry with the key makes its getName and toString return that key.
			ce = new CacheEntry(key);
			ce.addValue(value);
			entries.put(key, ce);
		} else {
			ce.addValue(value);
		}
	}

	public String getNote(String key) {

		CacheEntry ce;
		if ((ce = (CacheEntry) entries.get(key)) == null) return null;
		return ce.getNote();
	}

	@Override
	public boolean isCompressed() {

		return true;
	}

	public void setNote(String key, String value) {

		CacheEntry ce;
		if ((ce = (CacheEntry) entries.get(key)) == null) {
			ce = new CacheEntry(key);
			ce.setNote(value);
			entries.put(key, ce);
		} else {
			ce.setNote(value);
		}
	}

	public String getKind(String key) {

		CacheEntry ce;
		if ((ce = (CacheEntry) entries.get(key)) == null) return null;
		return ce.getKind();
	}

	public void setKind(String key, String value) {

		CacheEntry ce;
		if ((ce = (CacheEntry) entries.get(key)) == null) {
			ce = new CacheEntry(key);
			ce.setKind(value);
			entries.put(key, ce);
		} else {
			ce.setKind(value);
		}
	}

	public void putEntry(CacheEntry ce) {
		// Keyed by toString, which returns the name given to the CacheEntry constructor, so an
		// entry built with a key lands under that key and replaces any entry already there.
		entries.put(ce.toString(), ce);
	}
}
