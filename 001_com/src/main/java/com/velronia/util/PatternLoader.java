/*
 * Builds one combined regular expression from two pattern files when the single instance is first
 * requested, then returns every match of it in a given text. Each usable line of either file adds
 * to the same StringBuilder, with a separator between entries, and the result is compiled once.
 * isLoaded reports whether anything was collected.
 */
package com.velronia.util;

import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.StringDecoder;

/**
 * 
 * This class loads patterns from pattern files and finds their matches in text
 */
public class PatternLoader {

	private String baseDir = ""; 
	private Pattern pattern = null;
	private static PatternLoader instance = null;
	private boolean loaded = false;

	/**
	 * Lines that are blank, start with the skip prefix or have no semicolon are ignored, and only
	 * the text before the first semicolon is used. For a line "abc def;x" where m1 finds nothing
	 * in "abc def", the tokens abc and def are each wrapped and appended.
	 */
	private void parseFile(String patternsFile, StringBuilder sb, File baseDir) throws IOException {
		
		String p = readFile(patternsFile, baseDir);
		
		String next =  "";
		String key = ""; 
		String value = ""; 
		LineNumberReader reader = new LineNumberReader(new StringReader(p));
		Matcher m1 = Pattern.compile(StringDecoder.decode("")).matcher("");
		int semiColon;
		Scanner s;
		
		while ((next = reader.readLine()) != null) {
			
			/*
			 * Ignore empty lines and lines starting with the skip prefix
			 */
			if (next.trim().isEmpty() 
					|| next.startsWith(StringDecoder.decode(""))) {
				continue;
			}
			
			/*
			 * If we can't find a semi colon, we ignore this line
			 */
			if ((semiColon = next.indexOf(';')) < 0) {
				continue;
			}
			
			key = next.substring(0, semiColon);
			
			// The separator goes before every entry except the first; sb is shared by both files,
			// so the second file extends the same expression.
			if (sb.length() > 0) {
				sb.append(StringDecoder.decode(""));
			}
			if (m1.reset(key).find()) {
				value = m1.group(1);
				key = m1.group(2);
				sb.append(StringDecoder.decode("")).append(value).append(StringDecoder.decode(""));
				sb.append(StringDecoder.decode("")).append(key).append(StringDecoder.decode(""));
			} else {
				s = new Scanner(key);
				while(s.hasNext()) {
					sb.append(StringDecoder.decode("")).append(s.next()).append(StringDecoder.decode(""));					
				}
				s.close();
			}
		}
		reader.close();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public static PatternLoader getInstance() {
		if (instance == null) {
			instance = new PatternLoader();
		}
		return instance;
	}

	private PatternLoader() {

		StringBuilder sb = new StringBuilder();
		
		// Both files resolve against baseDir as it is during construction, which is its initial
		// value, because setBaseDir needs an instance that getInstance has already built.
		File f = new File(baseDir, StringDecoder.decode(""));
		File f2 = new File(baseDir, StringDecoder.decode(""));
		
		try {
			parseFile(resolvePath(StringDecoder.decode("")), sb, f);
			parseFile(resolvePath(StringDecoder.decode("")), sb, f2);
			
			pattern = Pattern.compile(sb.toString());
			loaded = sb.length() > 0;
		} catch (Throwable t) {
			Logger2.log(40000, this, (new StringBuilder(StringDecoder.decode(""))).append(t.getMessage()).toString());
		}
	}

	private String readFile(String patternsFile, File baseDir) {
		return FileUtils2.readFile(patternsFile, baseDir);
	}

	private String resolvePath(String s) throws IOException {

		String builds = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		return (new StringBuilder(StringDecoder.decode(""))).append(builds).append("").append(s).toString();
	}

	/**
	 * Apply pattern matching
	 */
	public Collection<String> findMatches(String in) {

		Collection<String> coll = new ArrayList<String>();

		Matcher m = pattern.matcher(in);
		while (m.find()) {
			coll.add(m.group());
		}
		
		return coll;
	}

	public void setBaseDir(String s) {
		baseDir = s;
	}

}
