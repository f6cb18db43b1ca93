package com.velronia.sradef.actions;

/**
 * An entry of the request tracker: what was counted, and when.
 */
public class CountEntry {

	public String category;

	public String label;

	public String value;

	public String key;

	public long timestamp;
}
