package com.velronia.util;

import com.velronia.errors.AppException;

import java.text.Normalizer;
import java.util.regex.Pattern;

import unnamed.StringDecoder;

public class TextNormalizer {
	
	public static final String EMPTY = "";

	private static void replaceSlashedL(final StringBuilder stripped) {
		for (int c=0; c < stripped.length(); c++) {
			if (stripped.charAt(c) == 0x0141) {
				stripped.deleteCharAt(c);
				stripped.insert(c,'L');
			} else if (stripped.charAt(c) == 0x0142) {
				stripped.deleteCharAt(c);
				stripped.insert(c,'l');
			}
		}
	}
	
	/**
	 * Remove diacritics
	 */
	public String removeDiacritics(String string) {
		if (string == null) {
			return null;
		}
		Pattern unaccent = Pattern.compile(StringDecoder.m(""));
		// de-compose into character + attached modifiers
		StringBuilder stripped = new StringBuilder(Normalizer.normalize(string, Normalizer.Form.NFD));
		replaceSlashedL(stripped);
		// strip all characters matching the pattern
		string = unaccent.matcher(stripped).replaceAll(EMPTY);
		return string;
	}

	/**
	 * @param str
	 * @return the text without diacritics
	 * @throws AppException if the result still has non-ASCII characters
	 */
	public String toAscii(String str) throws AppException {
		if (str == null) {
			return null;
		}
		char [] ca;
		String ascii = removeDiacritics(str);
		ca = ascii.toCharArray();
		
		for (char c : ca) {
			if (c > 127) {
				throw new AppException(StringDecoder.m("") + str);
			}
		}
		return ascii;
	}
}
