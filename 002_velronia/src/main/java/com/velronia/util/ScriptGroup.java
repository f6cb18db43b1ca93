package com.velronia.util;

/** The writing systems LanguageDetector scores text against. */
public enum ScriptGroup {
	LATIN_BASIC, LATIN_EXTENDED, CJK, ARABIC, RUSSIAN, INDIAN, GREEK, HEBREW, ETHIOPIAN, THAI
}
