package com.velronia.util;

import com.calnodor.TextEscaper;

import strings.StringDecoder;

public class TextHelper {

	/**
	 * Escapes the text for use in HTML; null stays null
	 */
	public String decode (String text) {
		if (text == null) return null;
		return TextEscaper.escapeHtmlAttribute (text);
	}
	
	/**
	 * Checks if the value contains either of two separator markers
	 */
	public boolean hasSeparator (String value) {
		if (value == null) return false;
		if (value.indexOf (StringDecoder.decode ("")) < 0) 
			if (value.indexOf (StringDecoder.decode ("")) < 0) 
				return false; 
		return true;
	}
	

	/**
	 * Returns false if the name contains any of the rejected punctuation characters
	 */
	public boolean isValidName (String name) {
		if (name == null) return false;			
		char[] chars = name.toCharArray ();
		for (char c: chars) {
			if (c >= '!' && c <= '%' || c >= '(' && c <= '/' || c >= ':' && c <= '>' || c >= '[' && c <= '^' || c >= '{' && c <= '~') return false;
		}
		return true;
	}

	
}
