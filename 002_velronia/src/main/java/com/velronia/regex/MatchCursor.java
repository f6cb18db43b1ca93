package com.velronia.regex;

/**
 * This class hold the index reference of a text fragment within a bigger piece
 * of text. It is used as an output object by RegEx related functions. In terms
 * of the semantics, start is used to hold the start of the text that matched
 * the pattern as a regex. end is used to hold the end of the matched text.
 */
public class MatchCursor {
	// start and end of the matched text; -1 when not set
	private int start = -1;

	private int end = -1;

	public int getEnd() {
		return end;
	}

	public int getStart() {
		return start;
	}

	public void setEnd(int i) {
		end = i;
	}

	public void setStart(int i) {
		start = i;
	}

	public String toString() {
		return unnamed.A.j("") + start + unnamed.A.j("") + end;
	}

	public boolean isEmpty() {
		if ((end == start) && (start >= 0)) {
			return true;
		}
		if ((start >= 0) && (end > start)) {
			return true;
		}
		return false;
	}

}
