/*
 * Rates how strongly a string belongs to one of ten script groups. A language label is mapped to a
 * ScriptGroup by languageToScript. scoreForScript then classifies each counted character by its
 * Unicode block and returns the percentage that fall in that group's blocks. getSupportedLanguages
 * lists the labels that the mapping accepts.
 */
package com.velronia.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

public class LanguageDetector {
	/**
	 * These labels are both display strings and lookup keys; languageToScript matches them exactly
	 * and case-sensitively.
	 */
	public static final String LATIN_BASIC="Latin - Basic"; 
	public static final String LATIN_EXTENDED="Latin - Extended"; 
	public static final String CJK="Chinese, Japanese, Korean";
	public static final String INDIAN="Indian";	
	public static final String RUSSIAN="Russian";
	public static final String ARABIC="Arabic";
	public static final String GREEK="Greek";
	public static final String ETHIOPIAN="Ethiopian";
	public static final String HEBREW="Hebrew";
	public static final String THAI="Thai";
	
	/**
	 * When true, the Unicode block of every counted character is printed.
	 */
	boolean debug=false;
	
	public List<String> getSupportedLanguages(){
		List<String> list = new ArrayList<String>();
		list.add(LATIN_BASIC);
		list.add(LATIN_EXTENDED);
		list.add(CJK);
		list.add(INDIAN);
		list.add(RUSSIAN);
		list.add(ARABIC);
		list.add(GREEK);
		list.add(ETHIOPIAN);
		list.add(HEBREW);
		list.add(THAI);
		// Sorting puts the labels in alphabetical order, not the order they are declared in.
		Collections.sort(list);
		return list;
	}
	
	public int scoreForLanguage(String s, String language){
		ScriptGroup group = languageToScript(language);
		// An unknown label has no group and scores 0.
		if (group == null) return 0;
		
		int score = scoreForScript(s, group);
		return score;
	}
		
	
	/**
	 * Returns the percentage of counted characters that belong to the given script group.
	 */
	public int scoreForScript(String s, ScriptGroup group){
		// The result runs from 0 to 100; null or empty input scores 0.
		if (s == null || s.isEmpty()){
			return 0;
		}
		int errorCount=0; 
		int letterCount=0;
		int detected=0;
		
		char[] chars = s.toCharArray();
		// Characters are examined one UTF-16 unit at a time, so a code point outside the basic
		// plane is seen as two surrogate halves.
		for (int i=0; i<s.length(); i++){  // scan every character
			char c = chars[i];
			// characters below 'A' and the characters ^ _ ` are not counted
			if (c < 'A' || (c >= '^' && c <= '`')){
				// Digits, spaces and most ASCII punctuation fall below 'A'; brackets and braces
				// are still counted and sit in BASIC_LATIN.
				errorCount++;
				continue;
			}
			letterCount++;
			Character.UnicodeBlock block = Character.UnicodeBlock.of(chars[i]);
			
			
			if (debug) System.out.println(block.toString());
			
			// Only the branch for the requested group runs, so detected counts matches for that
			// group alone.
			if (group == ScriptGroup.CJK){
				if (block == Character.UnicodeBlock.CJK_COMPATIBILITY  ||
					block == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS  ||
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
					block == Character.UnicodeBlock.KATAKANA){
						detected++;
				}
			}else if (group == ScriptGroup.ARABIC){
				if (block == Character.UnicodeBlock.ARABIC ||
					block == Character.UnicodeBlock.ARABIC_EXTENDED_A ||
					block == Character.UnicodeBlock.ARABIC_MATHEMATICAL_ALPHABETIC_SYMBOLS ||
					block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A ||
					block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B ||
					block == Character.UnicodeBlock.ARABIC_SUPPLEMENT
				){
					detected++;
				}
			}else if (group == ScriptGroup.RUSSIAN){
				if (block == Character.UnicodeBlock.CYRILLIC ||
					block == Character.UnicodeBlock.CYRILLIC_EXTENDED_A ||
					block == Character.UnicodeBlock.CYRILLIC_EXTENDED_B ||
					block == Character.UnicodeBlock.CYRILLIC_SUPPLEMENTARY
					){
					detected++;
				}
			}else if (group == ScriptGroup.INDIAN){
				if (block == Character.UnicodeBlock.DEVANAGARI ||
					block == Character.UnicodeBlock.DEVANAGARI_EXTENDED ||
					block == Character.UnicodeBlock.GUJARATI ||
					block == Character.UnicodeBlock.TELUGU ||
					block == Character.UnicodeBlock.MALAYALAM ||
					block == Character.UnicodeBlock.BENGALI ||
					block == Character.UnicodeBlock.TAMIL ||
					block == Character.UnicodeBlock.KANNADA
					){
					detected++;
				}
			}else if (group == ScriptGroup.GREEK){
				if (block == Character.UnicodeBlock.COPTIC ||
					block == Character.UnicodeBlock.GREEK ||
					block == Character.UnicodeBlock.GREEK_EXTENDED
					){
					detected++;
				}
			}else if (group == ScriptGroup.HEBREW){
				if (block == Character.UnicodeBlock.HEBREW){
					detected++;
				}
			}else if (group == ScriptGroup.ETHIOPIAN){
				if (block == Character.UnicodeBlock.ETHIOPIC ||
					block == Character.UnicodeBlock.ETHIOPIC_EXTENDED ||
					block == Character.UnicodeBlock.ETHIOPIC_EXTENDED_A ||
					block == Character.UnicodeBlock.ETHIOPIC_SUPPLEMENT
					){
					detected++;
				}
			}else if (group == ScriptGroup.THAI){
				if (block == Character.UnicodeBlock.THAI ||
					block == Character.UnicodeBlock.LAO){
					detected++;
				}
			}else if (group == ScriptGroup.LATIN_BASIC){
				// LATIN_1_SUPPLEMENT also appears under LATIN_EXTENDED, so accented Western
				// letters raise both scores.
				if (block == Character.UnicodeBlock.BASIC_LATIN || 
					block == Character.UnicodeBlock.LATIN_1_SUPPLEMENT){
					detected++;
				}
			}else if (group == ScriptGroup.LATIN_EXTENDED){
				if (block == Character.UnicodeBlock.LATIN_EXTENDED_A ||
						block == Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL ||
						block == Character.UnicodeBlock.LATIN_EXTENDED_B ||
						block == Character.UnicodeBlock.LATIN_EXTENDED_C ||
						block == Character.UnicodeBlock.LATIN_EXTENDED_D ||
						block == Character.UnicodeBlock.LATIN_1_SUPPLEMENT){
						detected++;
				}
			}			
		}

		// Logged when every character was counted and none were skipped.
		if (errorCount == 0){
			PerfLog.logAt( 10000, this,  StringDecoder.decode(""));
		}
		if (detected == 0){
			return 0;
		}

		if (letterCount == 0){
			return 0;  // nothing counted, no point in calculating a ratio
		}

		// Integer division truncates: 2 Cyrillic letters among 3 counted gives 66, and "abc!"
		// scored as LATIN_BASIC gives 100 because '!' is skipped.
		int score = detected  *  100 / letterCount;
		return score;
	}
	/**
	 * A null label throws NullPointerException from equals, and an unmatched label returns null.
	 */
	private ScriptGroup languageToScript(String language){
		if (language.equals(LATIN_BASIC)){
			return ScriptGroup.LATIN_BASIC;
		}
		if (language.equals(LATIN_EXTENDED)){
			return ScriptGroup.LATIN_EXTENDED;
		}
		if (language.equals(CJK)){
			return ScriptGroup.CJK;
		}		
		if (language.equals(INDIAN)){
			return ScriptGroup.INDIAN;
		}
		if (language.equals(RUSSIAN)){
			return ScriptGroup.RUSSIAN;
		}
		if (language.equals(ARABIC)){
			return ScriptGroup.ARABIC;
		}
		if (language.equals(GREEK)) {
			return ScriptGroup.GREEK;
		}
		if (language.equals(ETHIOPIAN)){
			return ScriptGroup.ETHIOPIAN;
		}
		if (language.equals(HEBREW)){
			return ScriptGroup.HEBREW;
		}
		if (language.equals(THAI)){
			return ScriptGroup.THAI;			
		}
	return null;
	}
	
}
