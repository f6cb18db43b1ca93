package com.velronia.dns.lookup;

import java.util.ArrayList;
import java.util.List;

/**
 * @see DnsCache
 */
public class CacheEntry {
	
	private String kind;
	private List<String> values;
	private String name;
	private String note;
	
	public String getKind() {
		return name;
	}
	public String getNote() {
		return note;
	}
	public CacheEntry(String name) {
		this.kind = name;
		this.name = null;
		this.values = new ArrayList<String>(10);
	}
	/**
	 * @param note The note to set.
	 */
	public void setNote(String note) {
		this.note = note;
	}
	public String getName() {

		return kind;
	}
	public void addValue(String s) {

		this.values.add(s);
	}
	/**
	 * @return the stored values, or null if there are none
	 */
	public List<String> getValues() {

		if (this.values.size() == 0) return null;

		return this.values;
	}
	
	@Override
	public String toString() {
		return kind;
	}
	
	/**
	 * @param kind The kind to set.
	 */
	public void setKind(String kind) {
		this.name = kind;
	}
}
