package com.velronia.regex;

import com.velronia.util.DebugRegistry;
import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexUtils {

	private static final String SOURCE_CLASS = "com.velronia.w.z.u.a";

	public static String extractFirst(String src, String regex) {
		String key = DebugRegistry.getInstance().store(StringDecoder.decode("") + regex, false);
		String result = extractMatch(src, regex, 1);
		DebugRegistry.getInstance().remove(key);
		return result;
	}

	public static boolean matchSequence(String src, String[] regexSequence, List<RegexMatch> matches) {

		String txtForEvaluation = src;

		for (int i = 0; i < regexSequence.length; i++) {
			matches.clear();
			int count = findAll(txtForEvaluation, regexSequence[i], matches);
			if (count > 0) {
				// Is the last in the sequence?
				if (i == regexSequence.length - 1) {
					return true;
				}
				txtForEvaluation = matches.get(i).getText();
			}
		}

		return false;
	}

	/**
	 * Returns 'true' if the picture "pics1.jpg" contains the string "pics"
	 * 
	 * @param src
	 *            source data (e.g. 'a couple of pics')
	 * @param regex
	 *            regular expression to evaluate (e.g. 'pics')
	 * @param caseSensitive
	 *            perform case sensitive match
	 */

	public static boolean matches(String src, String regex, boolean caseSensitive) {
		String key = DebugRegistry.getInstance().store(StringDecoder.decode("") + regex, false);
		if (caseSensitive) {
			try {
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(src);
				return m.find();
			} catch (PatternSyntaxException pse) {
				if (System.getProperty(StringDecoder.decode(""), "false").equals(StringDecoder.decode(""))) {
					Logger2.log(30000, SOURCE_CLASS, "" + regex + StringDecoder.decode(""),
							pse);
				} else {
					Logger2.log(30000, SOURCE_CLASS, "" + regex + StringDecoder.decode(""));
				}
			} finally {
				DebugRegistry.getInstance().remove(key);
			}
		} else {
			try {
				Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(src);
				return m.find();
			} catch (PatternSyntaxException pse) {
				if (System.getProperty(StringDecoder.decode(""), "false").equals(StringDecoder.decode(""))) {
					Logger2.log(30000, SOURCE_CLASS, "" + regex + StringDecoder.decode(""),
							pse);
				} else {
					Logger2.log(30000, SOURCE_CLASS, "" + regex + StringDecoder.decode(""));
				}
			} finally {
				DebugRegistry.getInstance().remove(key);
			}
		}

		return false;
	}

	/**
	 * Returns 'true' if the picture "pics1.jpg" contains the string "pics",
	 * ignoring case
	 * 
	 * @param src
	 *            source data (e.g. 'a couple of pics')
	 * @param regex
	 *            regular expression to evaluate (e.g. 'pics')
	 */
	public static boolean containsMatch(String src, String regex) {
		return matches(src, regex, false);
	}

	public static int findStart(String src, String regex) {
		List<RegexMatch> results = new ArrayList<RegexMatch>(5);
		int found = findAll(src, regex, results);
		if (found <= 0) {
			return -1;
		}
		if (results.size() == 0) {
			return -1;
		}
		RegexMatch match = results.get(0);
		if (match == null) {
			return -1;
		}
		return match.getStart();
	}

	/**
	 * Searches from the given character offset; offsets of zero or below
	 * search the whole string
	 * 
	 * @param src
	 * @param regex
	 * @param atWord
	 */
	public static int findStartFrom(String src, String regex, int atWord) {

		if (atWord <= 0) {
			return findStart(src, regex);
		}

		if (atWord > src.length()) {
			return -1;
		}
		String newSrc = src.substring(atWord);

		int start = findStart(newSrc, regex);
		if (start >= 0) {
			return (atWord + start);
		}
		return -1;
	}

	public static int findAll(String src, String regex, List<RegexMatch> matches) {

		if (matches == null) {
			Logger2.log(40000, SOURCE_CLASS, StringDecoder.decode(""));
			return -1;
		}

		int recordsFound = 0;
		String key = DebugRegistry.getInstance().store(StringDecoder.decode("") + regex, false);
		try {
			Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(src);

			while (m.find()) {
				RegexMatch aMatch = new RegexMatch(m.start(), m.end(), src.substring(m.start(), m.end()));
				for (int i = 0; i < m.groupCount(); i++) {
					aMatch.addGroup(m.group(i));
				}
				recordsFound++;
				matches.add(aMatch);

			}
		} catch (PatternSyntaxException pse) {
			if (System.getProperty(StringDecoder.decode(""), "false").equals(StringDecoder.decode(""))) {
				Logger2.log(30000, SOURCE_CLASS, "" + regex + StringDecoder.decode(""),
						pse);
			} else {
				Logger2.log(30000, SOURCE_CLASS, "" + regex + StringDecoder.decode(""));
			}
			return -1;
		} finally {
			DebugRegistry.getInstance().remove(key);
		}
		return recordsFound;
	}

	/**
	 * Returns the given occurrence of the target string in the provided source
	 * text.
	 * 
	 * @param src
	 *            Source Text to Evaluate
	 * @param regex
	 *            Regular Expression
	 * @param occurenceNum
	 *            Occurrence Number - First one being 1
	 * @return the requested occurrence of the target string
	 */

	public static String extractMatch(String src, String regex, int occurenceNum) {
		try {
			Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(src);
			occurenceNum--;
			while (m.find()) {
				if (occurenceNum == 0) {
					return src.substring(m.start(), m.end());
				}
				occurenceNum--;
			}
		} catch (PatternSyntaxException pse) {
			if (System.getProperty(StringDecoder.decode(""), "false").equals(StringDecoder.decode(""))) {
				Logger2.log(30000, SOURCE_CLASS, "" + regex + StringDecoder.decode(""),
						pse);
			} else {
				Logger2.log(30000, SOURCE_CLASS, "" + regex + StringDecoder.decode(""));
			}
		}
		return "";
	}

	/**
	 * Applies a single regular expression specification and returns the
	 * selected match or group text.
	 */

	public static String extractGroup(String src, String regex, int groupNum, int occurenceNum) {
		CountLimiter cl = new CountLimiter();
		RegexSpec spec = new RegexSpec(regex, groupNum, occurenceNum);
		return extractChain(src, new RegexSpec[] { spec }, cl);
	}

	/**
	 * Applies each specification to the text selected by the previous one;
	 * the limiter receives the bounds of the last match.
	 */

	public static String extractChain(String src, RegexSpec[] regexes, CountLimiter cl) {
		int len = regexes.length;
		if (len == 0) {
			return "";
		}

		String sToEval = src;
		boolean success = false;
		List<RegexMatch> matches = new ArrayList<RegexMatch>();
		for (int i = 0; i < len; i++) {
			String regex = regexes[i].getPattern();
			if (regex == null) {
				break;
			}
			if (regex.length() == 0) {
				break;
			}

			matches.clear();
			int count = findAll(sToEval, regex, matches);
			if (count <= 0) {
				return "";
			}
			int index = regexes[i].getGroup();
			int occurence = regexes[i].getOccurrence();
			count = (count >= index) ? index : count;
			RegexMatch match = matches.get(count - 1);

			if (match.getGroupCount() == 0) {
				sToEval = match.getText();
			} else {
				if (match.getGroupCount() < occurence) {
					sToEval = match.getGroup(match.getGroupCount() - 1);
				} else {
					sToEval = match.getGroup(occurence - 1);
				}

			}
			cl.setLimit(match.getStart());
			cl.setCount(match.getEnd());
			success = true;
		}
		if (success) {
			return sToEval;
		}
		return "";
	}
}
