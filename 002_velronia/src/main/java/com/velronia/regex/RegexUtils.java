package com.velronia.regex;

import com.velronia.util.CallTracker;
import com.velronia.perflog.PerfLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexUtils {

	private static final String CLASS_NAME = "com.velronia.w.i.q.B";

	/**
	 * Find the nTh match of the pattern. For example, if Counter is 3, then it
	 * extracts the 3rd occurrence of the match.
	 * 
	 * @param html
	 * @param regex
	 * @param counter
	 * @return - the pattern at the nTh occurrence.
	 */
	public static String findNthMatch(final String html, final String regex, int counter) {

		try {
			Pattern re = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher reMatcher = re.matcher(html);
			counter--; // decrement so that that we can start from 0
			while (reMatcher.find()) {
				if (counter == 0) {
					return html.substring(reMatcher.start(), reMatcher.end());
				}
				counter--;
			}
		} catch (PatternSyntaxException e) {
			if (System.getProperty(unnamed.A.j(""), "false").equals(unnamed.A.j(""))) {
				PerfLog.logAt(30000, CLASS_NAME, "" + regex + unnamed.A.j(""), e);
			} else {
				PerfLog.logAt(30000, CLASS_NAME, "" + regex + unnamed.A.j(""));
			}
		}
		return "";
	}

	/**
	 * Find the 1st match of the pattern.
	 * 
	 * @param html
	 * @param regex
	 * @return- the first occurrence of the pattern in html
	 */
	public static String findFirstMatch(String html, String regex) {
		String trakTag = CallTracker.getInstance().track(unnamed.A.j("") + regex, false);
		String textToReturn = findNthMatch(html, regex, 1);
		CallTracker.getInstance().untrack(trakTag);
		return textToReturn;
	}

	/**
	 * Finds all matches of regex and adds them to tracker. Each RegexMatch
	 * contains the text, the start index, the end index and the groups of the
	 * match.
	 * 
	 * @param str
	 * @param regex
	 * @param tracker
	 * @return the number of matches, or -1 on error
	 */
	public static int findAll(String str, String regex, List<RegexMatch> tracker) {
		int found = 0;// number of matches

		if (tracker == null) {
			PerfLog.logAt(40000, CLASS_NAME, unnamed.A.j(""));
			return -1;
		}

		String trakTag = CallTracker.getInstance().track(unnamed.A.j("") + regex, false);
		try {
			Pattern re = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher mch = re.matcher(str);
			while (mch.find()) {
				RegexMatch rm = new RegexMatch(mch.start(), mch.end(), str.substring(mch.start(), mch.end()));
				// groups are stored from group(0) up to group(groupCount - 1)
				for (int i = 0; i < mch.groupCount(); i++) {
					rm.addGroup(mch.group(i));
				}
				found++;
				tracker.add(rm);
			}
			return found;

		} catch (PatternSyntaxException e) {
			if (System.getProperty(unnamed.A.j(""), "false").equals(unnamed.A.j(""))) {
				PerfLog.logAt(30000, CLASS_NAME, "" + regex + unnamed.A.j(""), e);
			} else {
				PerfLog.logAt(30000, CLASS_NAME, "" + regex + unnamed.A.j(""));
			}
			return -1;
		} finally {
			CallTracker.getInstance().untrack(trakTag);
		}
	}

	public static boolean contains(String data, String regex) {
		return matches(data, regex, false);
	}

	/**
	 * Does the string match the pattern?
	 * 
	 * @param html
	 * @param regex
	 * @return
	 */
	public static boolean matches(String html, String regex, boolean caseSensitive) {
		String trakTag = CallTracker.getInstance().track(unnamed.A.j("") + regex, false);
		try {
			Pattern myPattern;
			if (caseSensitive) {
				myPattern = Pattern.compile(regex);
			} else {
				myPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			}
			Matcher matcher = myPattern.matcher(html);
			return matcher.find();
		} catch (PatternSyntaxException e) {
			if (System.getProperty(unnamed.A.j(""), "false").equals(unnamed.A.j(""))) {
				PerfLog.logAt(30000, CLASS_NAME, "" + regex + unnamed.A.j(""), e);
			} else {
				PerfLog.logAt(30000, CLASS_NAME, "" + regex + unnamed.A.j(""));
			}
			return false;
		} finally {
			CallTracker.getInstance().untrack(trakTag);
		}
	}

	public static int indexOf(String strMain, String strToFind) {
		List list = new ArrayList(5);
		if (findAll(strMain, strToFind, list) <= 0) {
			return -1;
		}

		if (list.size() == 0) {
			return -1;
		}

		RegexMatch mch = (RegexMatch) list.get(0);
		if (mch == null) {
			return -1;
		}

		return mch.getStart();
	}

	public static int indexOfFrom(String strMain, String strToFind, int fromIndex) {
		if (fromIndex <= 0) {
			return indexOf(strMain, strToFind);
		}

		if (fromIndex > strMain.length()) {
			return -1;
		}

		int ret = indexOf(strMain.substring(fromIndex), strToFind);

		if (ret >= 0) {
			return fromIndex + ret;
		}

		return -1;
	}

	/**
	 * Applies the ranges one after the other. Each range is a (pattern, match#,
	 * group#) combination: the pattern is searched in the current text, the
	 * requested occurrence and group are extracted, and that extract becomes
	 * the text searched by the next range. Processing stops at the first range
	 * with a null or empty pattern. The cursor receives the start and end of
	 * the last match.
	 * 
	 * @param strMain
	 * @param ranges
	 * @param cursor
	 * @return the extracted text, or empty string if nothing was extracted
	 */
	public static String replaceRanges(String strMain, PatternRange[] ranges, MatchCursor cursor) {
		// index of the last range that was applied; -1 if none
		int lastRange = -1;

		List list = new ArrayList();

		int count = ranges.length;

		if (count == 0) {
			return "";
		}

		for (int i = 0; i < count; i++) {
			String pattern = ranges[i].getPattern();

			if (pattern == null) {
				break;
			}

			if (pattern.length() == 0) {
				break;
			}

			lastRange = i;
			list.clear();

			if (findAll(strMain, pattern, list) <= 0) {
				return "";
			}

			int occurrence = ranges[i].getMatchCount();
			int groupIndex = ranges[i].getGroupIndex();

			if (list.size() < occurrence) {
				occurrence = list.size();
			}

			RegexMatch m = (RegexMatch) list.get(occurrence - 1);

			if (m.getGroupCount() == 0) {
				strMain = m.getText();
			} else {
				if (m.getGroupCount() < groupIndex) {
					// no such group, take the last one
					strMain = m.getGroup(m.getGroupCount() - 1);
				} else {
					strMain = m.getGroup(groupIndex - 1);
				}
			}
			cursor.setStart(m.getStart());
			cursor.setEnd(m.getEnd());
		}
		if (lastRange != -1) {
			return strMain;
		}
		return "";
	}

	/**
	 * Runs a chain of regular expressions; when an expression matches, the
	 * text of the selected match becomes the input of the next one. The result
	 * is true if the last expression matches.
	 * 
	 * @param htmlBlob
	 * @param stringArray
	 * @return
	 */
	public static boolean matchChain(String htmlBlob, String[] stringArray, List<RegexMatch> matches) {
		for (int i = 0; i < stringArray.length; i++) {
			matches.clear();
			if (RegexUtils.findAll(htmlBlob, stringArray[i], matches) > 0) {
				if (i == stringArray.length - 1) {
					return true;
				}
				htmlBlob = matches.get(i).getText();
			}
		}
		return false;
	}

	/**
	 * Extracts the given group of the count-th match of pattern from htmlText.
	 * 
	 * @param htmlText
	 * @param pattern
	 * @param count
	 * @param groupIndex
	 * @return
	 */
	public static String replaceRange(String htmlText, String pattern, int count, int groupIndex) {
		MatchCursor cursor = new MatchCursor();
		PatternRange[] ranges = new PatternRange[1];
		ranges[0] = new PatternRange(pattern, count, groupIndex);
		// Now, run replaceRanges()
		return replaceRanges(htmlText, ranges, cursor);
	}

	public static String extractFirst(String src, String regex) {
		return findFirstMatch(src, regex);
	}

	public static String findFirst(String src, String regex) {
		return findFirstMatch(src, regex);
	}

	public static String findMatch(String src, String regex) {
		return findFirstMatch(src, regex);
	}

	public static boolean containsMatch(String src, String regex) {
		return contains(src, regex);
	}

	public static int findStart(String src, String regex) {
		return indexOf(src, regex);
	}

}
