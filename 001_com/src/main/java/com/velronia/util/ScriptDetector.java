/*
 * Measures what share of a text's letters belong to a chosen writing script, using Java's Unicode
 * block table. scriptPercentage turns one of the display-name constants into a Mode through
 * toScript, then calls countScriptPercent, which returns an integer from 0 to 100. getScriptNames
 * lists the names that toScript accepts, so a UI can offer exactly the names that work. The debug
 * flag only makes the counter print each character's block.
 */
package com.velronia.util;

import com.velronia.core.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.StringDecoder;

public class ScriptDetector {
	
	/**
	 * These strings serve both as display names and as the exact keys that toScript compares with
	 * equals. Changing one changes which input scriptPercentage accepts, as well as its place in
	 * the sorted list.
	 */
	public static final String LATIN_BASIC     = "Latin - Basic";
	public static final String LATIN_EXTENDED  = "Latin - Extended";

	public static final String CJK             = "Chinese, Japanese, Korean";
    public static final String INDIAN          = "Indian";
	public static final String RUSSIAN         = "Russian";
	public static final String ARABIC          = "Arabic";
    public static final String  GREEK          = "Greek";
	public static final String ETHIOPIAN       = "Ethiopian";
	public static final String HEBREW          = "Hebrew";
	public static final String THAI            = "Thai";
	
	
	/**
	 * Internal key for each script. It is package-private, so countScriptPercent can only be
	 * called with a Mode from inside this package.
	 */
	enum Mode {
		LATIN_BASIC,
		LATIN_EXTENDED,
		CJK,
		ARABIC,
		RUSSIAN,
		INDIAN,
		GREEK,
		ETHIOPIAN,
		HEBREW,
		THAI
	}
	/**
	 * When true, countScriptPercent prints the block of every character it counts to standard
	 * output.
	 */
	boolean debug;
	/**
	 * Matching is exact and case-sensitive. An unknown name returns null, and a null name throws
	 * NullPointerException from equals.
	 */
	private Mode toScript(String script) {
		if ( script.equals(LATIN_BASIC)) return Mode.LATIN_BASIC;
		if ( script.equals(LATIN_EXTENDED)) return Mode.LATIN_EXTENDED;
		if ( script.equals(CJK)) return Mode.CJK;
		if ( script.equals(INDIAN)) return Mode.INDIAN;
		if ( script.equals(RUSSIAN)) return Mode.RUSSIAN;
		if ( script.equals(ARABIC)) return Mode.ARABIC;
		if ( script.equals(GREEK)) return Mode.GREEK;
		if ( script.equals(ETHIOPIAN)) return Mode.ETHIOPIAN;
		if ( script.equals(HEBREW)) return Mode.HEBREW;
		if ( script.equals(THAI)) return Mode.THAI;
		return null;
	}
	public ScriptDetector() {
		debug = false;
	}
	
	/**
	 * An unrecognised script name gives 0 instead of an exception.
	 */
	public int scriptPercentage(String text, String script) {
		Mode s = toScript(script);
		if ( s == null ) {
			return 0;
		}
		return countScriptPercent(text, s);
	}
	/**
	 * This method calculates the percentage of characters matching a certain Unicode 
	 * language script. Characters below 'A' and the characters '^' to '`' are skipped.
	 * The remaining characters are grouped by their Unicode block and the percentage
	 * of those belonging to the script is returned.
	 */
	public int countScriptPercent(String text, Mode s) {
		if ( text == null || text.isEmpty() ) {
			return 0;
		}
		
		int total = 0;
		int others = 0;
		int nonAscii = 0;
		char ch[] = text.toCharArray();
		for ( int i = 0; i != text.length(); i++) {
			// Skips every character below 'A' (digits, spaces, punctuation, control characters)
			// and '^', '_' and '`'. Characters such as '[', ']' and '{' are not skipped, so they
			// add to total.
			if ( ch[i] < 'A' || ( ch[i] >= '^' && ch[i] <= '`')) { // Skipped, counted separately
				others++;
				continue;
			}
			total++;
			// Each char is classified by itself. Only one of the branches below runs per call. If
			// s is null, none of them matches and the result is 0.
			Character.UnicodeBlock block = Character.UnicodeBlock.of( ch[i] );
			if ( debug ) {
				System.out.println( block.toString());
			}
			if ( s == Mode.CJK ) {
				if (
						block == Character.UnicodeBlock.CJK_COMPATIBILITY ||
						block == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS ||
						block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
						block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT ||
						block == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT ||
						block == Character.UnicodeBlock.CJK_STROKES ||
						block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
						block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
						block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
						block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
						block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C ||
						block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D ||
						block == Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS ||
						block == Character.UnicodeBlock.HANGUL_SYLLABLES ||
						block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO ||
						block == Character.UnicodeBlock.HANGUL_JAMO ||
						block == Character.UnicodeBlock.HANGUL_JAMO_EXTENDED_A ||
						block == Character.UnicodeBlock.HANGUL_JAMO_EXTENDED_B ||
						block == Character.UnicodeBlock.HIRAGANA ||
						block == Character.UnicodeBlock.KATAKANA
						) {
					nonAscii++;
				}
			}
			else if ( s == Mode.ARABIC ) {
				if (
						block == Character.UnicodeBlock.ARABIC ||
						block == Character.UnicodeBlock.ARABIC_EXTENDED_A ||
						block == Character.UnicodeBlock.ARABIC_MATHEMATICAL_ALPHABETIC_SYMBOLS ||
						block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A ||
						block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B ||
						block == Character.UnicodeBlock.ARABIC_SUPPLEMENT
						) {
					nonAscii++;
				}				
			}
			else if ( s == Mode.RUSSIAN ) {
				if (
						block == Character.UnicodeBlock.CYRILLIC ||
						block == Character.UnicodeBlock.CYRILLIC_EXTENDED_A ||
						block == Character.UnicodeBlock.CYRILLIC_EXTENDED_B ||
						block == Character.UnicodeBlock.CYRILLIC_SUPPLEMENTARY
						) {
					nonAscii++;
				}				
			}
			else if ( s == Mode.INDIAN ) {
				if (
						block == Character.UnicodeBlock.DEVANAGARI ||
						block == Character.UnicodeBlock.DEVANAGARI_EXTENDED ||
						block == Character.UnicodeBlock.GUJARATI ||
						block == Character.UnicodeBlock.TELUGU ||
						block == Character.UnicodeBlock.MALAYALAM ||
						block == Character.UnicodeBlock.BENGALI ||
						block == Character.UnicodeBlock.TAMIL ||
						block == Character.UnicodeBlock.KANNADA
						
						
						) {
					nonAscii++;
				}				
			}
			else if ( s == Mode.GREEK ) {
				if (
 						block == Character.UnicodeBlock.COPTIC ||
						block == Character.UnicodeBlock.GREEK ||
						block == Character.UnicodeBlock.GREEK_EXTENDED
						) {
					nonAscii++;
				}				
			}
			else if ( s == Mode.HEBREW ) {
				if (
 						block == Character.UnicodeBlock.HEBREW
						) {
					nonAscii++;
				}				
			}
			else if ( s == Mode.ETHIOPIAN ) {
				if (
 						block == Character.UnicodeBlock.ETHIOPIC ||
						block == Character.UnicodeBlock.ETHIOPIC_EXTENDED ||
						block == Character.UnicodeBlock.ETHIOPIC_EXTENDED_A ||
						block == Character.UnicodeBlock.ETHIOPIC_SUPPLEMENT
						) {
					nonAscii++;
				}				
			}
			else if ( s == Mode.THAI ) {
				// Lao letters also count toward the Thai share.
				if (
 						block == Character.UnicodeBlock.THAI ||
						block == Character.UnicodeBlock.LAO
						) {
					nonAscii++;
				}				
			}			
			else if ( s == Mode.LATIN_BASIC ) {
				// LATIN_1_SUPPLEMENT also appears in the extended list, so a letter such as é
				// counts toward both Latin scripts.
				if (
 						block == Character.UnicodeBlock.BASIC_LATIN ||
						block == Character.UnicodeBlock.LATIN_1_SUPPLEMENT
						) {
					nonAscii++;
				}				
			}
			else if ( s == Mode.LATIN_EXTENDED ) {
				if (
						block == Character.UnicodeBlock.LATIN_EXTENDED_A ||
						block == Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL ||
						block == Character.UnicodeBlock.LATIN_EXTENDED_B ||
						block == Character.UnicodeBlock.LATIN_EXTENDED_C ||
						block == Character.UnicodeBlock.LATIN_EXTENDED_D ||
						block == Character.UnicodeBlock.LATIN_1_SUPPLEMENT
						) {
					nonAscii++;
				}
			}
			
		}
		// Logs only when the text had no skipped characters at all, such as a single word with no
		// spaces.
		if ( others == 0 ) {
			Logger2.log( 10000, this, StringDecoder.decode(""));
		}
		if ( nonAscii == 0 ) return 0;
		if ( total == 0 ) return 0;
		// Integer division truncates. For "abc дом" in RUSSIAN mode the space is skipped and total
		// is 6, of which 3 are Cyrillic, giving 50. One match in 3 gives 33.
		return nonAscii * 100 / total;
	}
	/**
	 * Returns a new list on each call, sorted alphabetically, so "Arabic" comes first and "Thai"
	 * comes last.
	 */
	public List<String> getScriptNames() {
		List<String> list = new ArrayList<String>();
		list.add( LATIN_BASIC );
		list.add( LATIN_EXTENDED );
		list.add( CJK );
		list.add( INDIAN );
		list.add( RUSSIAN );
		list.add( ARABIC );
		list.add( GREEK );
		list.add( ETHIOPIAN );
		list.add( HEBREW );
		list.add( THAI );
		Collections.sort(list);
		return list;
	}
}
