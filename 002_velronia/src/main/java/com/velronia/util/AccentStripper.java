/*
 * Turns text into plain ASCII where it can: stripAccents applies NFD decomposition, maps the
 * stroked L letters by hand, then removes every match of a pattern. requireAscii runs the same
 * steps and rejects the input with ErrorCodeException if any character above 0x7F is left. A null
 * input gives null from both methods.
 */
package com.velronia.util;

import java.text.Normalizer;
import java.util.regex.Pattern;

import com.velronia.core.exceptions.ErrorCodeException;

import unnamed.Strings;

public class AccentStripper {
	public static final String EMPTY = ""; //$NON-NLS-1$

	public String requireAscii(String src) throws ErrorCodeException {
		if (src == null) {
			return null;
		}
		String s = stripAccents(src);
		for (char c : s.toCharArray()) {
			// One remaining non-ASCII character rejects the whole string, and the message carries
			// the original input, not the stripped one.
			if (c > 0x7F) {
				throw new ErrorCodeException(Strings.decode("") + src);
			}
		}
		return s;
	}

	/**
	 * Replaces the stroked L letters, which NFD does not decompose, with plain L and l.
	 * 
	 * @param longest
	 */
	private static void replaceStrokedL(StringBuilder longest) {
		for (int i = 0; i < longest.length(); i++) {
			if (longest.charAt(i) == 0x0141) { // Ł
				// Deleting and then inserting at the same index keeps the length unchanged, so the
				// loop index stays aligned with the text.
				longest.deleteCharAt(i);
				longest.insert(i, 'L');
			}
			else if (longest.charAt(i) == 0x0142) { // ł
				longest.deleteCharAt(i);
				longest.insert(i, 'l');
			}
		}
	}

	public String stripAccents(String src) {
		if (src == null) {
			return null;
		}

		Pattern p = Pattern.compile(Strings.decode(""));
		// NFD splits a precomposed letter into a base letter plus separate combining characters
		// before the pattern is applied.
		StringBuilder longest = new StringBuilder(Normalizer.normalize(src, Normalizer.Form.NFD));

		replaceStrokedL(longest);
		return p.matcher(longest).replaceAll(EMPTY);
	}

}
