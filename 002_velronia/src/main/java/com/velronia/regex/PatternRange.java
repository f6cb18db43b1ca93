package com.velronia.regex;

import java.io.Serializable;

/**
 * This class represents a pattern within a certain text. For example, from
 * source code such as <ABC>abc</ABC> then pattern can be <ABC> </ABC> count =
 * 1, and groupd can be 1
 */
public class PatternRange implements Serializable, Cloneable {

	static final long VERSION_ID = 2829014653659226000L;

	private String pattern;
	// match count identifies which occurrence we are interested in
	private int matchCount;
	// Group specifies the actual group to extract. A group is a parenthisized
	// part of the regex
	private int groupIndex;

	public PatternRange(String _pattern, int _matchCount, int _groupIndex) {
		pattern = _pattern;
		matchCount = _matchCount;
		groupIndex = _groupIndex;
	}

	public PatternRange() {
		this.pattern = "";
		this.matchCount = -1;
		this.groupIndex = -1;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public boolean equals(Object _objRegexRange) {
		// If it is not of the same type, then return false
		if (!(_objRegexRange instanceof PatternRange)) {
			return false;
		}
		boolean theSame = true;
		PatternRange regexRange = (PatternRange) _objRegexRange;
		return (theSame & (groupIndex == regexRange.groupIndex) & (matchCount == regexRange.matchCount) & (((PatternRange) this).pattern
				.equals(regexRange.pattern)));
	}

	public String getPattern() {
		return pattern;
	}

	public int getMatchCount() {
		return matchCount;
	}

	public void setMatchCount(int count) {
		matchCount = count;
	}

	public void setGroupIndex(int groupIndex2) {
		this.groupIndex = groupIndex2;

	}

	public void setPattern(String pattern2) {
		this.pattern = pattern2;
	}

	public String toString() {
		return pattern + unnamed.A.j("") + matchCount + unnamed.A.j("") + groupIndex;
	}

}
