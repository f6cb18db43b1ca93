package com.velronia.regex;

import java.util.ArrayList;
import java.util.List;

/**
 * This class carries the extract of a regular expression match. Each
 * 'RegexMatch' object contains the full text that the regex matched. In
 * addition to Gets/Set there are the following
 * <li>addGroup(s) adds a group (substring) to the match
 * <li>getGroup(i) gets the ith group
 * <li>getGroupCount()
 */
public class RegexMatch {
	/** Starting position within the parent string */
	private int start;

	/** Ending text position within the parent string */
	private int end;

	/** Holds the full string that matched the regular expression; this is the extract text */
	private String text;

	/** Contains group items; these are in turn Strings that describe a sub-value of a regular expression */
	private List<String> groups;

	/**
	 * Constructor
	 * 
	 * @param _start - page position, inclusive
	 * @param _end - page position, exclusive
	 * @param _text - full matched regular expression text from the page
	 */
	public RegexMatch(int _start, int _end, String _text) {
		start = _start;
		end = _end;
		text = _text;
		groups = new ArrayList<String>(5);
	}

	public int getEnd() {
		return end;
	}

	public int getStart() {
		return start;
	}

	public String getText() {
		return text;
	}

	/**
	 * Gets the number of groups
	 * @return
	 */
	public int getGroupCount() {
		return groups.size();
	}
	
	/**
	 * Gets the ith group; returns an empty string if there is no such group
	 * @param i
	 * @return
	 */
	public String getGroup(int i) {
		if (i >= groups.size()) {
			return "";
		}
		return (String) groups.get(i);
	}

	/**
	 * Adds a group and returns the new group count
	 * @param _group
	 * @return
	 */
	public int addGroup(String _group) {
		groups.add(_group);
		return groups.size();
	}
	
	/**
	 * Returns the group list itself, not a copy
	 */
	public List<String> getGroups() {
		return groups;
	}
	

	/**
	 * Sets the beginning of the matched pattern inclusive
	 * @param start
	 */
	public void setStart(int start) {
		this.start = start;
	}

	/**
	 * Sets the end of the matched pattern exclusive
	 * @param end
	 */
	public void setEnd(int end) {
		this.end = end;
	}

	/**
	 * Sets the full matched text
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns as string; used for debugging purposes
	 */
	public String toString() {
		return unnamed.A.j("") + start + unnamed.A.j("") + end + unnamed.A.j("") + text;
	}
}
