/*
 * Holds one regex hit: its start and end offsets, the matched text and the captured groups in the
 * order they were added. The constructor starts with an empty group list, and callers fill it
 * through addGroup. getGroup answers "" for any index past the end of the list.
 */
package com.velronia.regex;

import unnamed.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class RegexMatch {

	private int start;
	private int end;

	/**
	 * Matched text string
	 */
	private String text;

	/**
	 * List of group matches, if any, indexed by position
	 */
	private List<String> groups;

	public int getEnd() {
		return end;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public RegexMatch(int matchStart, int matchEnd, String txt) {
		this.start = matchStart;
		this.end = matchEnd;
		this.text = txt;
		groups = new ArrayList<String>(5);
	}

	public void setEnd(int end) {
		this.end = end;
	}

	/**
	 * Only indexes at or above the size are mapped to ""; a negative index still reaches List.get,
	 * which throws IndexOutOfBoundsException.
	 */
	public String getGroup(int num) {
		if (num >= groups.size() ) {
			return "";
		}
		return groups.get(num);
	}

	/**
	 * Hands out the internal list itself, so anything the caller adds or removes changes this
	 * match.
	 */
	public List<String> getGroups() {
		return this.groups;
	}

	/**
	 * Returns the size after appending, so the first call returns 1 and the second returns 2.
	 */
	public int addGroup(String val) {
		this.groups.add(val);
		return groups.size();
	}
	
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString()
	{
		return  StringDecoder.decode("") + start + StringDecoder.decode("") + end
				+ StringDecoder.decode("") + this.text ;
	}
	
	/**
	 * Whole matched text
	 */
	public String getText() {
		return text;
	}
}
