package com.velronia.util;

import java.util.StringTokenizer;

/**
 * Reads a file name pattern list such as <code>*.txt;*.doc;-~*</code> into a {@link WildcardFileFilter}:
 * patterns are separated by ';', ',' or '|', a pattern starting with '-' or '!' is excluded,
 * the others are included.
 */
public class TextParser {

	/** the filter for the pattern list, accepting files only */
	public WildcardFileFilter parse(String patterns) {
		return parseWithMode(patterns, WildcardFileFilter.FILES_ONLY);
	}

	/** the filter for the pattern list, accepting the kind of entries of the mode (WildcardFileFilter.FILES_ONLY, DIRECTORIES_ONLY or ALL) */
	public WildcardFileFilter parseWithMode(String patterns, int mode) {
		WildcardFileFilter filter = new WildcardFileFilter();
		filter.setTypeMode(mode);
		if (patterns == null) return filter;
		StringTokenizer st = new StringTokenizer(patterns, ";,|");
		while (st.hasMoreTokens()) {
			String p = st.nextToken().trim();
			if (p.length() == 0) continue;
			if (p.charAt(0) == '-' || p.charAt(0) == '!') filter.addExclude(p.substring(1).trim());
			else filter.addInclude(p);
		}
		return filter;
	}
}
