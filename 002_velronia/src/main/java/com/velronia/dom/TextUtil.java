package com.velronia.dom;

/**
 * Text helpers of the settings.
 */
public final class TextUtil {

	private TextUtil() {
	}

	/**
	 * Returns the text without surrounding blanks, or null when nothing is left.
	 */
	public static String normalize(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		return text.length() == 0 ? null : text;
	}
}
