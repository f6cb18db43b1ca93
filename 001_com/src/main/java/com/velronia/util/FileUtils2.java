package com.velronia.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.calnodor.TextEscaper;
import com.velronia.callbacks.RangeListener;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.wefmanager.upload.Cancelable;

/**
 * Common helpers for files, streams, text, numbers, dates and small console or window tasks,
 * used throughout the server.
 */
public class FileUtils2 implements LineSeparators {

	/** the platform's file separator */
	public static final String SEPARATOR = File.separator;
	public static final String FILE_SEPARATOR = File.separator;
	public static final String FILE_SEP = File.separator;
	public static final String fileSeparator = File.separator;
	public static final String separator = File.separator;
	/** the platform's path list separator */
	public static final String pathSeparator = File.pathSeparator;
	/** line end of network protocols and mail */
	public static final String LINE_END = "\r\n";
	/** the working directory the server was started in */
	public static final String baseDir = System.getProperty("user.dir");

	private static final int BUFFER_SIZE = 8192;
	private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmss";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final AtomicInteger COUNTER = new AtomicInteger();
	private static final long BASE_TIME = System.currentTimeMillis();
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	protected FileUtils2() {
	}

	// ---------------------------------------------------------------- text

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean hasText(String s) {
		return !isBlank(s);
	}

	public static boolean hasContent(String s) {
		return hasText(s);
	}

	/** empty text for null */
	public static String nonEmptyOrDefault(String s) {
		return s == null ? "" : s;
	}

	public static String replace(String text, String from, String to) {
		return replace(text, from, to, false);
	}

	/** replaces every occurrence of from by to, ignoring case when asked */
	public static String replace(String text, String from, String to, boolean ignoreCase) {
		if (text == null || from == null || from.length() == 0) return text;
		if (to == null) to = "";
		String search = ignoreCase ? text.toLowerCase() : text;
		String key = ignoreCase ? from.toLowerCase() : from;
		StringBuilder sb = new StringBuilder();
		int start = 0, i;
		while ((i = search.indexOf(key, start)) >= 0) {
			sb.append(text, start, i).append(to);
			start = i + key.length();
		}
		return sb.append(text.substring(start)).toString();
	}

	/** replaces each key of the map, wrapped in the marker, by its value */
	public static String replace(String text, Map values, String marker) {
		return fillTemplate(text, values, marker);
	}

	/** the text after the start marker (see extractValue) */
	public static String replaceAll(String text, String startMarker, boolean trim) {
		return extractValue(text, startMarker, trim);
	}

	public static String replaceAll(String text, String from, String to) {
		return replace(text, from, to, false);
	}

	public static String replaceAll(String text, String from, String to, boolean ignoreCase) {
		return replace(text, from, to, ignoreCase);
	}

	public static String replaceText(String text, String from, String to) {
		return replace(text, from, to, false);
	}

	/** replaces the first or every occurrence of from by to */
	public static String replaceText(String text, String from, String to, boolean all, boolean ignoreCase) {
		if (all) return replace(text, from, to, ignoreCase);
		if (text == null || from == null || from.length() == 0) return text;
		int i = (ignoreCase ? text.toLowerCase() : text).indexOf(ignoreCase ? from.toLowerCase() : from);
		if (i < 0) return text;
		return text.substring(0, i) + (to == null ? "" : to) + text.substring(i + from.length());
	}

	public static String replaceToken(String text, String token, String value) throws ErrorCodeException {
		return replace(text, token, value, false);
	}

	public static String substitute(String text, String from, String to) {
		return replace(text, from, to, false);
	}

	public static String substitute(String text, String from, String to, boolean ignoreCase) {
		return replace(text, from, to, ignoreCase);
	}

	/** replaces the characters from start to end by the given text */
	public static String replaceRange(String text, int start, int end, String with) {
		if (text == null) return null;
		start = Math.max(0, Math.min(start, text.length()));
		end = Math.max(start, Math.min(end, text.length()));
		return text.substring(0, start) + (with == null ? "" : with) + text.substring(end);
	}

	public static String replaceSegment(String text, int start, int end, String with) {
		return replaceRange(text, start, end, with);
	}

	/**
	 * Fills a template: every key of the map, wrapped in the marker on both sides, is replaced by its value.
	 */
	public static String fillTemplate(String template, Map values, String marker) {
		if (template == null || values == null) return template;
		if (marker == null) marker = "";
		String text = template;
		for (Object o : values.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			if (e.getKey() == null) continue;
			text = replace(text, marker + e.getKey() + marker, e.getValue() == null ? "" : e.getValue().toString(), false);
		}
		return text;
	}

	public static String fillTemplate(String template, Map values) {
		return fillTemplate(template, values, "");
	}

	public static String applyTemplate(String template, Map values) {
		return fillTemplate(template, values, "");
	}

	public static String applyTemplate(String template, Map values, String marker) {
		return fillTemplate(template, values, marker);
	}

	public static String applyTemplateWith(String template, Map values, String marker) {
		return fillTemplate(template, values, marker);
	}

	public static String replacePlaceholders(String template, Map values, String marker) {
		return fillTemplate(template, values, marker);
	}

	public static String replaceTokens(String template, Map values, String marker) {
		return fillTemplate(template, values, marker);
	}

	public static String replaceTokens(String template, Map values) {
		return fillTemplate(template, values, "");
	}

	public static String replaceTags(String template, Map values, String marker) throws ErrorCodeException {
		return fillTemplate(template, values, marker);
	}

	public static String expandVariables(String template, Map values, String marker) {
		return fillTemplate(template, values, marker);
	}

	public static String render(String template, Map values, String marker) {
		return fillTemplate(template, values, marker);
	}

	public static String renderTemplate(String template, Map values) {
		return fillTemplate(template, values, "");
	}

	public static String substitute(String template, Map values) {
		return fillTemplate(template, values, "");
	}

	public static String replaceVariables(String template, Map values) {
		return fillTemplate(template, values, "");
	}

	/** the text between the start marker and the end marker (or the end of the text), trimmed when asked */
	public static String extractValue(String text, String startMarker, boolean trim) {
		if (text == null || startMarker == null) return null;
		int i = text.indexOf(startMarker);
		if (i < 0) return null;
		String value = text.substring(i + startMarker.length());
		return trim ? value.trim() : value;
	}

	public static String pad(String s, int length) {
		return pad(s, length, ' ');
	}

	/** pads on the left to the given length */
	public static String pad(String s, int length, char c) {
		return padLeft(s, length, c);
	}

	public static String padLeft(String s, int length, char c) {
		if (s == null) s = "";
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < length; i++) sb.append(c);
		return sb.append(s).toString();
	}

	public static String padRight(String s, int length, char c) {
		if (s == null) s = "";
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < length) sb.append(c);
		return sb.toString();
	}

	public static String padString(String s, int length, char c) {
		return padRight(s, length, c);
	}

	public static String padNumber(int n, int digits) {
		return padLeft(String.valueOf(n), digits, '0');
	}

	/** the given character repeated count times, in front of text */
	public static String fill(String text, int count, char c) {
		return padLeft("", count, c) + (text == null ? "" : text);
	}

	public static String truncate(String s, int max) {
		if (s == null || s.length() <= max) return s;
		return s.substring(0, Math.max(0, max));
	}

	/** the text up to its first line end, trimmed */
	public static String truncate(String s) {
		if (s == null) return null;
		int i = s.indexOf('\n');
		if (i >= 0) s = s.substring(0, i);
		return s.trim();
	}

	public static String trimToLength(String s, int max) {
		if (s == null) return "";
		return max > 0 && s.length() > max ? s.substring(0, max) : s;
	}

	/** the text cut to max characters, with the suffix added where it was cut */
	public static String limitText(String s, int max, String suffix) throws ErrorCodeException {
		if (s == null || s.length() <= max) return s;
		return s.substring(0, max) + (suffix == null ? "" : suffix);
	}

	public static String chop(String s, int n) {
		return dropLast(s, n);
	}

	/** the text without its last n characters */
	public static String dropLast(String s, int n) {
		if (s == null) return null;
		return s.length() <= n ? "" : s.substring(0, s.length() - n);
	}

	public static String removeLast(String s, int n) {
		return dropLast(s, n);
	}

	public static String trimLast(String s, int n) {
		return dropLast(s, n);
	}

	/** the text up to the first occurrence of c */
	public static String truncateAt(String s, char c) {
		if (s == null) return null;
		int i = s.indexOf(c);
		return i < 0 ? s : s.substring(0, i);
	}

	/** the text after the last occurrence of c, or empty when c is not there */
	public static String afterLastChar(char c, String s) {
		if (s == null) return null;
		int i = s.lastIndexOf(c);
		return i < 0 ? "" : s.substring(i + 1);
	}

	/** removes the character from both ends of the text */
	public static String trimChar(char c, String s) {
		if (s == null) return null;
		int b = 0, e = s.length();
		while (b < e && s.charAt(b) == c) b++;
		while (e > b && s.charAt(e - 1) == c) e--;
		return s.substring(b, e);
	}

	/** trims the start and/or the end of the text */
	public static String trimWith(String s, boolean start, boolean end) {
		if (s == null) return null;
		int b = 0, e = s.length();
		if (start) while (b < e && Character.isWhitespace(s.charAt(b))) b++;
		if (end) while (e > b && Character.isWhitespace(s.charAt(e - 1))) e--;
		return s.substring(b, e);
	}

	/** the link after the marker (for example an attribute name and '='), without its opening quote */
	public static String trimLink(String marker, String link) {
		if (link == null) return null;
		int i = marker == null ? -1 : link.indexOf(marker);
		String s = i < 0 ? link : link.substring(i + marker.length());
		while (s.length() > 0 && (s.charAt(0) == '"' || s.charAt(0) == '\'' || Character.isWhitespace(s.charAt(0)))) s = s.substring(1);
		return s;
	}

	/** strips the opening and closing characters when the text is wrapped in them, trimming first when asked */
	public static String strip(String s, char open, char close, boolean trim) {
		if (s == null) return null;
		if (trim) s = s.trim();
		if (s.length() >= 2 && s.charAt(0) == open && s.charAt(s.length() - 1) == close) return s.substring(1, s.length() - 1);
		return s;
	}

	public static String unquote(String s, char open, char close, boolean trim) {
		return strip(s, open, close, trim);
	}

	public static String quote(String s) {
		return "\"" + (s == null ? "" : s) + "\"";
	}

	public static boolean containsAnyOf(String s, char[] chars) {
		if (s == null || chars == null) return false;
		for (char c : chars) if (s.indexOf(c) >= 0) return true;
		return false;
	}

	public static int countOccurrences(String s, char c) {
		if (s == null) return 0;
		int n = 0;
		for (int i = 0; i < s.length(); i++) if (s.charAt(i) == c) n++;
		return n;
	}

	public static boolean compareIgnoringCase(String a, String b) {
		if (a == null || b == null) return a == b;
		return a.equalsIgnoreCase(b);
	}

	public static String reverse(String s) {
		return s == null ? null : new StringBuilder(s).reverse().toString();
	}

	/** upper case when upper is set, else lower case; null stays null */
	public static String toCase(String s, boolean upper) {
		if (s == null) return null;
		return upper ? s.toUpperCase() : s.toLowerCase();
	}

	/** lower cases the text when asked, then capitalises the first letter when asked */
	public static String adjustCase(String s, boolean lower, boolean capitalize) {
		if (s == null || s.length() == 0) return s;
		if (lower) s = s.toLowerCase();
		if (capitalize) s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
		return s;
	}

	/** the text with runs of white space made one space, trimmed when asked */
	public static String normalizeSpaces(String s, boolean trim) {
		if (s == null) return null;
		s = s.replaceAll("\\s+", " ");
		return trim ? s.trim() : s;
	}

	public static String collapseWhitespace(String s) {
		return normalizeSpaces(s, true);
	}

	/** trimmed, single spaced and lower case */
	public static String normalizeString(String s) {
		if (s == null) return null;
		return normalizeSpaces(s, true).toLowerCase();
	}

	public static String normalize(String s) {
		return normalize(s, false);
	}

	/** trimmed, lower cased when asked; null gives empty */
	public static String normalize(String s, boolean lower) {
		if (s == null) return "";
		s = s.trim();
		return lower ? s.toLowerCase() : s;
	}

	public static String normalizeText(String s, boolean trim) {
		return normalizeText(s, trim, false);
	}

	/** line ends made \n, spaces collapsed when asked, lower cased when asked */
	public static String normalizeText(String s, boolean collapse, boolean lower) {
		if (s == null) return "";
		s = s.replace("\r\n", "\n").replace('\r', '\n');
		if (collapse) s = normalizeSpaces(s, true);
		return lower ? s.toLowerCase() : s;
	}

	/** the text on one line, cut to max characters; fails when there is no text */
	public static String prepareText(String s, int max) throws ErrorCodeException {
		if (s == null) throw new ErrorCodeException("no text");
		s = normalizeSpaces(s, true);
		return s.length() > max ? s.substring(0, max) : s;
	}

	/** the first line of the text, trimmed */
	public static String trimLine(String s) {
		return truncate(s);
	}

	public static String formatLine(String s) {
		return s == null ? "" : s.trim() + LINE_SEPARATOR;
	}

	/** the text surrounded by a line of dashes above and below */
	public static String decorate(String s) {
		String line = padRight("", s == null ? 0 : s.length(), '-');
		return line + LINE_SEPARATOR + (s == null ? "" : s) + LINE_SEPARATOR + line;
	}

	public static String banner() {
		return decorate(FileUtils2.class.getPackage().getName() + " " + PlatformInfo.getJavaVersionNumber());
	}

	public static String repeatText(String s, int start, int end, String with) {
		return replaceRange(s, start, end, with);
	}

	public static String generateText(String s, int length) {
		StringBuilder sb = new StringBuilder();
		if (s == null || s.length() == 0) return "";
		while (sb.length() < length) sb.append(s);
		return sb.substring(0, length);
	}

	public static String generateContent(String s, int length) throws ErrorCodeException {
		return generateText(s, length);
	}

	/** text of the given length, right-padded with spaces or cut */
	public static String fixedLength(String s) {
		return padRight(truncate(s == null ? "" : s, 80), 80, ' ');
	}

	/** the text with every line prefixed by "> " */
	public static String prefixed(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder();
		for (String line : s.split("\n", -1)) sb.append("> ").append(line).append('\n');
		return sb.toString();
	}

	/** masks all but the last visible characters */
	public static String mask(String s, int visible) {
		if (s == null) return "";
		int n = Math.max(0, s.length() - visible);
		return padLeft("", n, '*') + s.substring(n);
	}

	public static String transform(String s) {
		return normalize(s);
	}

	public static String unescape(String s) {
		if (s == null) return null;
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	public static String stripTags(String s) {
		return s == null ? null : s.replaceAll("<[^>]*>", "");
	}

	/** removes every block from the opening tag to the closing tag, ignoring case when asked */
	public static String removeTagBlock(String s, String tag, boolean ignoreCase) {
		if (s == null || tag == null) return s;
		return Pattern.compile("<" + Pattern.quote(tag) + "\\b.*?</" + Pattern.quote(tag) + "\\s*>", (ignoreCase ? Pattern.CASE_INSENSITIVE : 0) | Pattern.DOTALL).matcher(s).replaceAll("");
	}

	public static String stripControlChars(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) if (c >= ' ' || c == '\n' || c == '\t') sb.append(c);
		return sb.toString();
	}

	/** lower case, letters and digits kept, the rest made dashes */
	public static String toSlug(String s) {
		if (s == null) return "";
		return trimChar('-', s.toLowerCase().replaceAll("[^a-z0-9]+", "-"));
	}

	/**
	 * With encode set, a file name with the characters that are not allowed in names (and '%') written as %XX;
	 * without it, the reverse: %XX written back as the character.
	 */
	public static String sanitize(String name, boolean encode) {
		if (name == null) return null;
		StringBuilder sb = new StringBuilder();
		if (encode) {
			for (char c : name.toCharArray()) {
				if (c < ' ' || "\\/:*?\"<>|%".indexOf(c) >= 0) sb.append('%').append(String.format("%02X", (int) c));
				else sb.append(c);
			}
			return sb.toString();
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '%' && i + 2 < name.length() && isHex(name.charAt(i + 1)) && isHex(name.charAt(i + 2))) {
				sb.append((char) Integer.parseInt(name.substring(i + 1, i + 3), 16));
				i += 2;
			} else sb.append(c);
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	public static String sanitize(String name) {
		return sanitize(name, true);
	}

	/** the text with every occurrence of from replaced by to */
	public static String sanitize(String text, String from, String to) {
		return replace(text, from, to, false);
	}

	public static String cleanName(String name) {
		return sanitize(name, true);
	}

	/** a header value on one line: folded lines joined, trimmed */
	public static String cleanHeader(String s) {
		if (s == null) return null;
		return s.replaceAll("\r?\n[ \t]+", " ").replace("\r", "").replace("\n", "").trim();
	}

	public static String cleanHeader(String s, boolean lower) {
		String h = cleanHeader(s);
		return lower && h != null ? h.toLowerCase() : h;
	}

	/** folds long lines at 76 characters; with continuation white space when asked */
	public static String foldLines(String s, boolean indent) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i += 76) {
			if (i > 0) sb.append(LINE_END).append(indent ? "\t" : "");
			sb.append(s, i, Math.min(s.length(), i + 76));
		}
		return sb.toString();
	}

	public static String listToString(Collection values) {
		return join(values, LINE_SEPARATOR);
	}

	public static String formatList(Collection values) {
		return join(values, LINE_SEPARATOR);
	}

	public static String join(Collection values) {
		return join(values, ",");
	}

	public static String join(Collection values, String sep) {
		if (values == null) return "";
		StringBuilder sb = new StringBuilder();
		for (Object o : values) {
			if (sb.length() > 0 && sep != null) sb.append(sep);
			sb.append(o);
		}
		return sb.toString();
	}

	public static String join(String[] values, String sep) {
		return values == null ? "" : join(Arrays.asList(values), sep);
	}

	/** the two parts joined with the separator between them, without doubling it */
	public static String join(String a, String b, String sep) {
		if (a == null || a.length() == 0) return b;
		if (b == null || b.length() == 0) return a;
		if (sep == null) sep = "";
		if (a.endsWith(sep) && b.startsWith(sep) && sep.length() > 0) return a + b.substring(sep.length());
		if (a.endsWith(sep) || b.startsWith(sep)) return a + b;
		return a + sep + b;
	}

	/** joins two path parts with one '/' between them */
	public static String combine(String a, String b) {
		return join(a, b, "/");
	}

	/** describes the map one key=value a line, leaving out the given keys */
	public static String formatMap(Map map, Collection skip) {
		if (map == null) return "";
		StringBuilder sb = new StringBuilder();
		for (Object o : map.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			if (skip != null && skip.contains(e.getKey())) continue;
			sb.append(e.getKey()).append('=').append(e.getValue()).append(LINE_SEPARATOR);
		}
		return sb.toString();
	}

	public static String formatMap(Map map, String sep) {
		if (map == null) return "";
		StringBuilder sb = new StringBuilder();
		for (Object o : map.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			sb.append(e.getKey()).append('=').append(e.getValue()).append(sep == null ? "" : sep);
		}
		return sb.toString();
	}

	public static String describe(Map map, Collection skip) {
		return formatMap(map, skip);
	}

	public static String formatProperties(Map map, Collection skip) {
		return formatMap(map, skip);
	}

	/** the table as key=value lines under a title line */
	public static String serializeTable(String title, Map table) {
		return (title == null ? "" : title + LINE_SEPARATOR) + formatMap(table, (Collection) null);
	}

	public static String describeFiles(Collection files) {
		StringBuilder sb = new StringBuilder();
		if (files != null) for (Object o : files) {
			File f = (File) o;
			sb.append(f.getPath()).append(" (").append(formatSize(f.length())).append(") ");
		}
		return sb.toString().trim();
	}

	/** the character codes of the text in hex */
	public static String describeBytes(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) sb.append(Integer.toHexString(c)).append(' ');
		return sb.toString().trim();
	}

	public static String bytesToString(byte[] b, String charset) {
		if (b == null) return "";
		try {
			return new String(b, charset == null || charset.length() == 0 ? "UTF-8" : charset);
		} catch (UnsupportedEncodingException e) {
			return new String(b, StandardCharsets.UTF_8);
		}
	}

	public static String formatBytes(byte[] b, String charset) {
		return bytesToString(b, charset);
	}

	public static String convertEncoding(String s, String from, String to) {
		if (s == null) return null;
		try {
			return new String(s.getBytes(from), to);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** the stack trace of the throwable as text */
	public static String stackTraceToString(Throwable t) {
		if (t == null) return "";
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String stackTraceString(Throwable t) {
		return stackTraceToString(t);
	}

	/** the class, method and line the throwable was raised at */
	public static String callerLocation(Throwable t) {
		if (t == null || t.getStackTrace().length == 0) return "";
		StackTraceElement e = t.getStackTrace()[0];
		return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
	}

	public static boolean regexMatches(String s, String regex) {
		if (s == null || regex == null) return false;
		try {
			return Pattern.compile(regex).matcher(s).find();
		} catch (PatternSyntaxException e) {
			return false;
		}
	}

	/** true when the text compiles as a regular expression with special characters in it */
	public static boolean isRegexPattern(String s) {
		if (s == null || !containsAnyOf(s, "*?[](){}|+^$\\".toCharArray())) return false;
		try {
			Pattern.compile(s);
			return true;
		} catch (PatternSyntaxException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- numbers

	public static int parseInt(String s, int def) {
		if (s == null) return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static int parseIntOr(String s, int def) {
		return parseInt(s, def);
	}

	/** the number, or 0 when the text is not one */
	public static int parseInt(String s) {
		return parseInt(s, 0);
	}

	public static int parseIntOrDefault(String s, int def) {
		return parseInt(s, def);
	}

	public static int toInt(String s, int def) {
		return parseInt(s, def);
	}

	public static int toInt(String s) {
		return parseInt(s, 0);
	}

	public static int toIntOrDefault(String s, int def) {
		return parseInt(s, def);
	}

	public static int parseRadix(String s, int radix) {
		try {
			return Integer.parseInt(s.trim(), radix);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public static long parseLong(String s, long def) {
		if (s == null) return def;
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long parseLong(String s, int def) {
		return parseLong(s, (long) def);
	}

	public static long parseLong(String s) {
		return parseLong(s, -1L);
	}

	public static long parseLongOr(String s, int def) {
		return parseLong(s, (long) def);
	}

	public static long parseLongOr(String s, long def) {
		return parseLong(s, def);
	}

	public static long parseLongOrDefault(String s, long def) {
		return parseLong(s, def);
	}

	public static long parseLongOrDefault(String s, int def) {
		return parseLong(s, (long) def);
	}

	public static long toLong(String s, int def) {
		return parseLong(s, (long) def);
	}

	public static long getLong(String s, int def) {
		return parseLong(s, (long) def);
	}

	public static boolean isNumeric(String s) {
		if (s == null || s.length() == 0) return false;
		for (int i = 0; i < s.length(); i++) if (!Character.isDigit(s.charAt(i))) return false;
		return true;
	}

	public static boolean isNumber(String s) {
		return isNumeric(s);
	}

	public static boolean isInteger(String s) {
		if (s == null) return false;
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** true for yes, true, on, y and 1; the default for empty text */
	public static boolean parseFlag(String s, boolean def) {
		if (s == null || s.trim().length() == 0) return def;
		s = s.trim().toLowerCase();
		return s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("y") || s.equals("1");
	}

	public static boolean isTruthy(String s) {
		return parseFlag(s, false);
	}

	public static boolean isEnabled(String s, boolean def) {
		return parseFlag(s, def);
	}

	/** a number of bit flags given as a decimal, hex (0x) or comma-separated list of bit numbers */
	public static int parseFlags(String s) {
		if (s == null || s.trim().length() == 0) return 0;
		s = s.trim();
		if (s.startsWith("0x")) return parseRadix(s.substring(2), 16);
		if (s.indexOf(',') < 0) return parseInt(s, 0);
		int flags = 0;
		for (String p : s.split(",")) {
			int bit = parseInt(p, -1);
			if (bit >= 0 && bit < 32) flags |= 1 << bit;
		}
		return flags;
	}

	/** a size such as 10, 10k, 10KB, 5M or 2G in bytes; -1 when it can't be read */
	public static long parseSize(String s) {
		return parseSize(s, -1);
	}

	public static long parseSize(String s, int def) {
		if (s == null) return def;
		String t = s.trim().toUpperCase();
		if (t.endsWith("B")) t = t.substring(0, t.length() - 1);
		long factor = 1;
		if (t.endsWith("K")) factor = 1024L;
		else if (t.endsWith("M")) factor = 1024L * 1024;
		else if (t.endsWith("G")) factor = 1024L * 1024 * 1024;
		else if (t.endsWith("T")) factor = 1024L * 1024 * 1024 * 1024;
		if (factor > 1) t = t.substring(0, t.length() - 1).trim();
		try {
			return (long) (Double.parseDouble(t) * factor);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long parseByteSize(String s) {
		return parseSize(s, -1);
	}

	public static String formatNumber(long n) {
		return new DecimalFormat("#,##0").format(n);
	}

	public static String formatNumber(double n) {
		return new DecimalFormat("#,##0.##").format(n);
	}

	public static String formatNumber(float n) {
		return formatNumber((double) n);
	}

	public static String formatLong(long n) {
		return formatNumber(n);
	}

	public static String formatFloat(float n) {
		return formatPrice(n);
	}

	/** an amount of money with two decimals */
	public static String formatAmount(double n) {
		return new DecimalFormat("#,##0.00").format(n);
	}

	public static String formatAmount(float n) {
		return formatAmount((double) n);
	}

	/** an amount given in cents */
	public static String formatAmount(long cents) {
		return formatAmount(cents / 100.0);
	}

	public static String formatPrice(double n) {
		return new DecimalFormat("0.00").format(n);
	}

	public static String formatPrice(float n) {
		return formatPrice((double) n);
	}

	public static String formatPercent(double n) {
		return new DecimalFormat("0.#").format(n) + "%";
	}

	public static String formatCoordinate(double n) {
		return new DecimalFormat("0.000000").format(n);
	}

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	private static int sizeScale(double size) {
		int unit = 0;
		while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return unit;
	}

	/** the size scaled to its unit, e.g. 1.5 for 1536 bytes */
	public static String scaledValue(long size) {
		return new DecimalFormat("0.#").format(size / Math.pow(1024, sizeScale(size)));
	}

	public static String sizeValue(long size) {
		return scaledValue(size);
	}

	/** the unit that scaledValue uses, e.g. KB */
	public static String sizeUnit(long size) {
		return SIZE_UNITS[sizeScale(size)];
	}

	/** a size in bytes as a readable text, e.g. 1.5 KB */
	public static String formatSize(long size) {
		return scaledValue(size) + " " + sizeUnit(size);
	}

	public static String formatSize(double size) {
		return formatSize((long) size);
	}

	public static String formatBytes(long size) {
		return formatSize(size);
	}

	public static String formatCompactSize(long size) {
		return scaledValue(size) + sizeUnit(size).charAt(0);
	}

	public static String formatSizeValue(long size) {
		return scaledValue(size);
	}

	public static String toSizeString(long size) {
		return formatSize(size);
	}

	public static String readableSize(long size) {
		return formatSize(size);
	}

	public static String getSystemFormat(long size) {
		return formatSize(size);
	}

	public static String formatValue(long size) {
		return formatSize(size);
	}

	public static long toKiloBytes(long bytes) {
		return (bytes + 1023) / 1024;
	}

	// ---------------------------------------------------------------- splitting

	/** the text split at white space and commas; empty for null */
	public static String[] splitTokens(String s) {
		if (s == null) return new String[0];
		StringTokenizer st = new StringTokenizer(s, " \t\r\n,");
		String[] out = new String[st.countTokens()];
		for (int i = 0; st.hasMoreTokens(); i++) out[i] = st.nextToken();
		return out;
	}

	public static List<String> split(String s, String delims) {
		List<String> list = new ArrayList<String>();
		if (s == null) return list;
		StringTokenizer st = new StringTokenizer(s, delims == null ? "," : delims);
		while (st.hasMoreTokens()) list.add(st.nextToken().trim());
		return list;
	}

	public static List<String> split(String s) {
		return split(s, ",");
	}

	public static List<String> splitList(String s) {
		return split(s, ",");
	}

	public static List<String> splitToList(String s) {
		return split(s, ",");
	}

	public static List<String> splitByComma(String s) {
		return split(s, ",");
	}

	public static List<String> parseList(String s) {
		return split(s, ",; \t");
	}

	public static List<String> splitValues(String s) {
		return split(s, ",");
	}

	public static List<String> splitValues(String s, String delims) {
		return split(s, delims);
	}

	public static Set<String> splitToSet(String s) {
		return new LinkedHashSet<String>(split(s, ","));
	}

	/** mail addresses separated by commas or semicolons */
	public static List<String> splitAddresses(String s) {
		return split(s, ",;");
	}

	public static String[] splitValue(String s) {
		return split(s, ",").toArray(new String[0]);
	}

	public static String[] splitLines(String s) {
		if (s == null) return new String[0];
		return s.split("\r?\n");
	}

	/** a command line split at spaces, keeping double-quoted parts together */
	public static String[] splitArguments(String s) {
		List<String> args = new ArrayList<String>();
		if (s == null) return new String[0];
		StringBuilder cur = new StringBuilder();
		boolean quoted = false, any = false;
		for (char c : s.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				any = true;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (any) args.add(cur.toString());
				cur.setLength(0);
				any = false;
			} else {
				cur.append(c);
				any = true;
			}
		}
		if (any) args.add(cur.toString());
		return args.toArray(new String[0]);
	}

	/** a path split at '/' and '\', without empty parts; null for null */
	public static String[] splitPath(String path) {
		if (path == null) return null;
		List<String> parts = new ArrayList<String>();
		for (String p : path.split("[/\\\\]")) if (p.length() > 0) parts.add(p);
		return parts.toArray(new String[0]);
	}

	/** a file name split into its base name and extension */
	public static String[] splitIntoParts(String name) {
		if (name == null) return new String[] { "", "" };
		int i = name.lastIndexOf('.');
		if (i <= 0) return new String[] { name, "" };
		return new String[] { name.substring(0, i), name.substring(i + 1) };
	}

	/** the text cut into pieces of at most size characters */
	public static String[] splitChunks(String s, int size) {
		if (s == null || size <= 0) return new String[0];
		String[] out = new String[(s.length() + size - 1) / size];
		for (int i = 0; i < out.length; i++) out[i] = s.substring(i * size, Math.min(s.length(), (i + 1) * size));
		return out;
	}

	// ---------------------------------------------------------------- dates and times

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static String formatDate(long time) {
		return format("yyyy-MM-dd", time);
	}

	public static String formatDate(Date date) {
		return date == null ? "" : formatDate(date.getTime());
	}

	/** the date, with the time of day when asked */
	public static String formatDate(long time, boolean withTime) {
		return withTime ? formatDateTime(time) : formatDate(time);
	}

	public static String formatDateTime(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	public static String formatTimestamp(long time) {
		return formatDateTime(time);
	}

	/** the time of day */
	public static String formatTime(long time) {
		return format("HH:mm:ss", time);
	}

	public static String formatShortDate(long time) {
		return format("dd MMM yyyy", time);
	}

	public static String formatLongDate(long time) {
		return format("EEEE, d MMMM yyyy", time);
	}

	public static String formatFullDate(long time) {
		return format("EEEE, d MMMM yyyy HH:mm:ss", time);
	}

	/** a time stamp for file names */
	public static String formatFileTime(long time) {
		return format(TIMESTAMP_FORMAT, time);
	}

	public static String formatStamp(long time) {
		return format("yyyy-MM-dd HH:mm:ss.SSS", time);
	}

	public static String getTimestamp() {
		return formatFileTime(System.currentTimeMillis());
	}

	public static String getTimeStamp() {
		return formatStamp(System.currentTimeMillis());
	}

	public static String timestamp() {
		return formatDateTime(System.currentTimeMillis());
	}

	public static String timestampNow() {
		return getTimestamp();
	}

	public static String currentTimestamp() {
		return timestamp();
	}

	public static String nowText() {
		return timestamp();
	}

	public static String currentDate() {
		return formatDate(System.currentTimeMillis());
	}

	public static String getDateStamp() {
		return format("yyyyMMdd", System.currentTimeMillis());
	}

	public static String todayStamp() {
		return getDateStamp();
	}

	/** a duration in milliseconds as hours, minutes and seconds, e.g. 1h 02m 03s */
	public static String formatDuration(long millis) {
		long s = millis / 1000;
		if (s < 60) return s + "s";
		if (s < 3600) return (s / 60) + "m " + padNumber((int) (s % 60), 2) + "s";
		return (s / 3600) + "h " + padNumber((int) (s / 60 % 60), 2) + "m " + padNumber((int) (s % 60), 2) + "s";
	}

	public static String formatMillis(long millis) {
		if (millis < 1000) return millis + "ms";
		return formatDuration(millis);
	}

	public static String formatElapsed(long millis) {
		return formatMillis(millis);
	}

	/** the time (milliseconds) of an expiry given in seconds from now */
	public static long formatExpiry(long seconds) {
		return System.currentTimeMillis() + seconds * 1000;
	}

	public static long hoursToMillis(int hours) {
		return hours * 60L * 60 * 1000;
	}

	/** the time moved by the given number of seconds */
	public static long offsetTime(long time, float seconds) {
		return time + (long) (seconds * 1000);
	}

	public static long elapsedSince(long time) {
		return System.currentTimeMillis() - time;
	}

	/** the same time one month later */
	public static long addMonths(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.MONTH, 1);
		return c.getTimeInMillis();
	}

	public static long startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static long truncateToDay(long time) {
		return startOfDay(time);
	}

	public static long dateValue(Date d) {
		return d == null ? 0 : d.getTime();
	}

	public static long toMillis(Date d) {
		return dateValue(d);
	}

	/** whole days from the first date to the second */
	public static long daysBetween(Date from, Date to) {
		return (startOfDay(to.getTime()) - startOfDay(from.getTime())) / DAY_MILLIS;
	}

	/** whole days between the dates; as a positive number when absolute is set */
	public static long daysBetween(Date from, Date to, boolean absolute) {
		long d = daysBetween(from, to);
		return absolute ? Math.abs(d) : d;
	}

	public static long countDays(Date from, Date to) {
		return daysBetween(from, to);
	}

	/** a licence or account expiry that lies in the past counts from now */
	public static long normalizeExpiry(long expiryMillis) {
		return Math.max(expiryMillis, System.currentTimeMillis());
	}

	/** the expiry time that a cache file name starts with */
	public static long getExpiry(String name) throws ErrorCodeException {
		int i = 0;
		while (name != null && i < name.length() && Character.isDigit(name.charAt(i))) i++;
		if (i == 0) throw new ErrorCodeException("no expiry time in the name " + name);
		return Long.parseLong(name.substring(0, i));
	}

	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", TIMESTAMP_FORMAT, "yyyyMMdd", "dd/MM/yyyy" };

	/**
	 * a date in one of the known formats, a java.sql.Timestamp text (yyyy-MM-dd HH:mm:ss.f, as the
	 * records write their times), or a number of milliseconds, in milliseconds; -1 when it can't be read
	 */
	public static long parseDate(String s) {
		if (s == null || s.trim().length() == 0) return -1;
		s = s.trim();
		for (String f : DATE_FORMATS) {
			SimpleDateFormat df = new SimpleDateFormat(f);
			df.setLenient(false);
			try {
				if (s.length() == f.replace("'", "").length()) return df.parse(s).getTime();
			} catch (ParseException e) {
				// try the next format
			}
		}
		if (s.indexOf('.') > 0) {
			try {
				return java.sql.Timestamp.valueOf(s).getTime();
			} catch (IllegalArgumentException e) {
				// no time stamp text
			}
		}
		return parseLong(s, -1L);
	}

	/** a date in one of the known formats in milliseconds; fails when it can't be read */
	public static long parseTimestamp(String s) throws ErrorCodeException {
		long t = parseDate(s);
		if (t < 0) throw new ErrorCodeException("not a time stamp: " + s);
		return t;
	}

	/** the time stamp of the given number of hours from now */
	public static long timestampOf(int hours) {
		return System.currentTimeMillis() + hoursToMillis(hours);
	}

	public static long timestampOf(String s) throws ErrorCodeException {
		return parseTimestamp(s);
	}

	/** a date in one of the known formats in milliseconds; the default when it can't be read */
	public static long parseTimestamp(String s, long def) {
		long t = parseDate(s);
		return t < 0 ? def : t;
	}

	/** a time of day HH:mm[:ss] in milliseconds from midnight; -1 when it can't be read */
	protected static long timeOfDay(String s) {
		if (s == null) return -1;
		String[] p = s.trim().split(":");
		if (p.length < 2 || p.length > 3) return -1;
		long h = parseLong(p[0], -1L), m = parseLong(p[1], -1L), sec = p.length == 3 ? parseLong(p[2], -1L) : 0;
		if (h < 0 || m < 0 || sec < 0) return -1;
		return ((h * 60 + m) * 60 + sec) * 1000;
	}

	/** a date and time in one of the known formats in milliseconds; -1 when it can't be read */
	public static long parseTime(String s) {
		return parseDate(s);
	}

	/** a record's time as parseDate reads it, in milliseconds; -1 when it can't be read */
	public static long parseMillis(String s) {
		return parseDate(s);
	}

	public static boolean isValidTimestamp(String s) {
		return isTimestamp(s);
	}

	/** true for a time stamp of the form timestampNow gives */
	public static boolean isTimestamp(String s) {
		if (s == null || s.length() != TIMESTAMP_FORMAT.length() || !isNumeric(s)) return false;
		return parseDate(s) > 0;
	}

	/** true when more than the given number of seconds have passed since the time stamp */
	public static boolean isExpired(String timestamp, int seconds) {
		return isOlderThan(timestamp, seconds * 1000L);
	}

	/** true when more milliseconds than given have passed since the time stamp */
	public static boolean isOlderThan(String timestamp, long millis) {
		long t = parseDate(timestamp);
		return t < 0 || System.currentTimeMillis() - t > millis;
	}

	public static long getBaseTime() {
		return BASE_TIME;
	}

	public static void pause(int millis) {
		sleep(millis);
	}

	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void sleepMillis(int millis) {
		sleep(millis);
	}

	public static void sleepQuietly(int millis) {
		sleep(millis);
	}

	// ---------------------------------------------------------------- random values and ids

	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) sb.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
		return sb.toString();
	}

	public static String randomText(int length) {
		return randomString(length);
	}

	public static String generateString(int length) {
		return randomString(length);
	}

	public static String randomName(int length) {
		return randomString(length).toLowerCase();
	}

	public static String randomToken(int length) {
		return randomString(length);
	}

	public static String randomToken() {
		return randomString(32);
	}

	/** true for a token of letters and digits as randomToken makes */
	public static boolean isValidToken(String s) {
		if (s == null || s.length() == 0) return false;
		for (char c : s.toCharArray()) if (ALPHANUMERIC.indexOf(c) < 0) return false;
		return true;
	}

	/** a number of the given count of digits, as text */
	public static String randomNumber(int digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++) sb.append((char) ('0' + RANDOM.nextInt(10)));
		return sb.toString();
	}

	/** a random number from min to max, both included */
	public static int randomInt(int min, int max) {
		if (max <= min) return min;
		return min + RANDOM.nextInt(max - min + 1);
	}

	public static int randomInRange(int min, int max) {
		return randomInt(min, max);
	}

	/** a port chosen from min to max */
	public static int randomPort(int min, int max) {
		return randomInt(min, max);
	}

	public static String generateKey() {
		return HashUtil.toHex(randomBytes(16));
	}

	/** key bytes of the given length drawn from the pass phrase; fails for a length below 1 */
	public static byte[] generateKey(String phrase, int length) throws ErrorCodeException {
		if (length < 1) throw new ErrorCodeException("no key of length " + length);
		return keyBytes(phrase, length);
	}

	private static byte[] keyBytes(String phrase, int length) {
		byte[] digest = HashUtil.digest2(phrase == null ? new byte[0] : phrase.getBytes(StandardCharsets.UTF_8));
		byte[] key = new byte[length];
		for (int i = 0; i < length; i++) key[i] = digest[i % digest.length];
		return key;
	}

	private static byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	public static int nextCounter() {
		return COUNTER.incrementAndGet();
	}

	public static int getSequenceNumber() {
		return nextCounter();
	}

	public static String getUniqueId() {
		return Long.toString(System.currentTimeMillis(), 36) + nextCounter() + randomString(4);
	}

	public static long scaleCount(int n) {
		return n * 1000L;
	}

	public static long adjustCount(int n, boolean scale) {
		return scale ? scaleCount(n) : n;
	}

	// ---------------------------------------------------------------- encoding and hashing

	public static String urlEncode(String s) {
		return urlEncode(s, "UTF-8");
	}

	public static String urlEncode(String s, String charset) {
		if (s == null) return "";
		try {
			return URLEncoder.encode(s, charset == null || charset.length() == 0 ? "UTF-8" : charset);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** url decoded text; the text itself when it is not url encoded */
	public static String decodeValue(String s) {
		if (s == null) return "";
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/** url decoded text; fails on broken escapes */
	public static String urlDecode(String s) throws ErrorCodeException {
		if (s == null) return "";
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
	}

	/** the url decoded value, trimmed when asked */
	public static String decodeValue(String s, boolean trim) {
		String v = decodeValue(s);
		return trim ? v.trim() : v;
	}

	/** a request parameter url decoded; the text itself when it is not url encoded */
	public static String decodeParameter(String s) {
		return decodeValue(s);
	}

	public static String normalizeParam(String s) throws ErrorCodeException {
		return s == null ? "" : urlDecode(s).trim();
	}

	public static String decodeText(String s) {
		return decodeValue(s);
	}

	/** url decoded text, html escaped when asked */
	public static String decodeText(String s, boolean escape) {
		String v = decodeValue(s);
		return escape ? TextEscaper.escapeHtmlAttribute(v) : v;
	}

	public static String encodeSafe(String s) throws ErrorCodeException {
		return urlEncode(s);
	}

	public static String encode(String s) throws ErrorCodeException {
		return encodeString(s);
	}

	public static String decode(String s) throws ErrorCodeException {
		return s == null ? null : new String(ByteEncoder.decode(s.trim().toCharArray()), StandardCharsets.UTF_8);
	}

	public static String encodeString(String s) {
		return s == null ? null : new String(ByteEncoder.encode(toBytes(s)));
	}

	public static String decodeToken(String s) throws ErrorCodeException {
		return decode(s);
	}

	public static String encodeBase64(File f) throws IOException {
		return new String(ByteEncoder.encode(readFileBytes(f)));
	}

	public static byte[] toBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] toByteArray(char[] c) {
		return c == null ? new byte[0] : new String(c).getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] concat(byte[] a, byte[] b) {
		if (a == null) return b;
		if (b == null) return a;
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static byte[] concatBytes(byte[] a, byte[] b) {
		return concat(a, b);
	}

	public static byte[] joinBytes(byte[] a, byte[] b) {
		return concat(a, b);
	}

	public static byte[] merge(byte[] a, byte[] b) {
		return concat(a, b);
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** a hash of this machine's name and the server's directory */
	public static String getFingerprint() {
		return HashUtil.hashUtf8(NetworkUtils.getHostName2() + baseDir);
	}

	public static String getSystemId() {
		return getFingerprint().substring(0, 16);
	}

	/** the letters of the text shuffled the same way every time */
	public static String scramble(String s) {
		if (s == null) return "";
		char[] c = s.toCharArray();
		Random r = new Random(s.length());
		for (int i = c.length - 1; i > 0; i--) {
			int j = r.nextInt(i + 1);
			char t = c[i];
			c[i] = c[j];
			c[j] = t;
		}
		return new String(c);
	}

	/** each character of the text as a number in the radix, four digits each */
	public static String toRadixText(String s, int radix) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) sb.append(padLeft(Integer.toString(c, radix), 4, '0'));
		return sb.toString();
	}

	/** reads back the text toRadixText made */
	public static String repeatPad(String s, int radix) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 4 <= s.length(); i += 4) sb.append((char) Integer.parseInt(s.substring(i, i + 4), radix));
		return sb.toString();
	}

	public static String encodeRadix(String s, int radix) {
		return toRadixText(s, radix);
	}

	public static String decodeRadix(String s, int radix) {
		return repeatPad(s, radix);
	}

	/** a stored secret (FileCipher2.encryptText), for callers that take no checked error; the key length is not used */
	public static String encrypt(String s, int keyLength) {
		try {
			return FileCipher2.encryptText(s);
		} catch (ErrorCodeException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** reads back what encrypt made (FileCipher2.decryptText); IllegalArgumentException when it can't */
	public static String decrypt(String s, int keyLength) {
		try {
			return FileCipher2.decryptText(s);
		} catch (ErrorCodeException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * The signed text when the signature is the hash of the name and the text; null when it does not match.
	 * With decode set, the text is url decoded.
	 */
	public static String decodeSigned(String text, String name, String signature, boolean decode) {
		if (text == null || signature == null) return null;
		if (!signature.equalsIgnoreCase(HashUtil.hashUtf8((name == null ? "" : name) + text))) return null;
		return decode ? decodeValue(text) : text;
	}

	// ---------------------------------------------------------------- paths

	/** the path of a name relative to the server's working directory; absolute paths stay */
	public static String resolvePath(String name) {
		if (name == null) return baseDir;
		File f = new File(name);
		return f.isAbsolute() ? f.getPath() : new File(baseDir, name).getPath();
	}

	/** the resolved path, made canonical when asked, with a separator at the end when asked */
	public static String resolvePath(String name, boolean canonical, boolean trailingSeparator) {
		String p = resolvePath(name);
		if (canonical) {
			try {
				p = new File(p).getCanonicalPath();
			} catch (IOException e) {
				// keep the plain path
			}
		}
		if (trailingSeparator && !p.endsWith(File.separator)) p += File.separator;
		return p;
	}

	public static String resolvePath(String name, boolean canonical) {
		return resolvePath(name, canonical, false);
	}

	/** the pattern with the placeholder replaced by the value */
	public static String resolvePath(String pattern, String placeholder, String value) {
		return replace(pattern, placeholder, value, false);
	}

	public static String getFilePath(String name) {
		return resolvePath(name);
	}

	public static String resolve(String name) {
		return resolvePath(name);
	}

	/** the path with '\' made '/', runs of '/' made one, and "." and ".." parts resolved */
	public static String normalizePath(String path) {
		if (path == null) return null;
		String p = path.replace('\\', '/');
		boolean absolute = p.startsWith("/");
		List<String> parts = new ArrayList<String>();
		for (String s : p.split("/")) {
			if (s.length() == 0 || s.equals(".")) continue;
			if (s.equals("..") && parts.size() > 0 && !parts.get(parts.size() - 1).equals("..")) parts.remove(parts.size() - 1);
			else parts.add(s);
		}
		String r = (absolute ? "/" : "") + join(parts, "/");
		return p.endsWith("/") && r.length() > 1 ? r + "/" : r;
	}

	/** the normalised path, with the platform separator when asked */
	public static String normalizePath(String path, boolean platform) {
		String p = normalizePath(path);
		return platform && p != null ? p.replace('/', File.separatorChar) : p;
	}

	public static String collapsePath(String path) {
		return normalizePath(path);
	}

	/** the normalised path, lower case when asked */
	public static String cleanPath(String path, boolean lower) {
		String p = normalizePath(path);
		return lower && p != null ? p.toLowerCase() : p;
	}

	public static String escapePath(String path) {
		return path == null ? null : path.replace('\\', '/').replace(':', '_');
	}

	/** the text wrapped in the open and close characters, with those characters inside it escaped by '\' */
	public static String escape(String s, char open, char close) {
		StringBuilder sb = new StringBuilder().append(open);
		if (s != null) for (char c : s.toCharArray()) {
			if (c == open || c == close || c == '\\') sb.append('\\');
			sb.append(c);
		}
		return sb.append(close).toString();
	}

	/** the number of directories in the path */
	public static int dirDepth(String path) {
		String[] parts = splitPath(path);
		if (parts == null || parts.length == 0) return 0;
		return path.endsWith("/") || path.endsWith("\\") ? parts.length : parts.length - 1;
	}

	/** how many levels the file lies below the directory; -1 when it is not inside it */
	public static int depthBetween(File file, File dir) {
		File f = file.getAbsoluteFile(), d = dir.getAbsoluteFile();
		int depth = 0;
		while (f != null) {
			if (f.equals(d)) return depth;
			f = f.getParentFile();
			depth++;
		}
		return -1;
	}

	public static int relativeDepth(File file, File dir) {
		return depthBetween(file, dir);
	}

	/** the directory the given number of levels above the file; the root when there are fewer */
	public static File findAncestor(File file, int levels) {
		File f = file.getAbsoluteFile();
		for (int i = 0; i < levels && f.getParentFile() != null; i++) f = f.getParentFile();
		return f;
	}

	public static File getAncestor(File file, int levels) {
		return findAncestor(file, levels);
	}

	public static File ancestorAt(File file, int levels) {
		return findAncestor(file, levels);
	}

	/** the extension of the name, with its dot when asked; empty when there is none */
	public static String getExtension(String name, boolean withDot) {
		if (name == null) return "";
		int i = name.lastIndexOf('.');
		if (i < 0 || i < Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'))) return "";
		return name.substring(withDot ? i : i + 1);
	}

	public static String suffixOf(String name, boolean withDot) {
		return getExtension(name, withDot).toLowerCase();
	}

	/** the file name without its directories */
	public static String shortName(String path) {
		if (path == null) return null;
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/** the file name without its directories and extension */
	public static String getBaseName(String path) {
		return splitIntoParts(shortName(path))[0];
	}

	/** false for paths that leave their directory, are absolute or have characters not allowed in names */
	public static boolean isValidPath(String path) {
		if (path == null || path.length() == 0) return false;
		if (isUnsafePath(path)) return false;
		return !containsAnyOf(path, new char[] { ':', '*', '?', '"', '<', '>', '|', '\0' });
	}

	/** true for paths that climb out of their directory or start at a root */
	public static boolean isUnsafePath(String path) {
		if (path == null) return true;
		String p = path.replace('\\', '/');
		return p.startsWith("/") || p.equals("..") || p.startsWith("../") || p.endsWith("/..") || p.contains("/../") || (p.length() > 1 && p.charAt(1) == ':');
	}

	/** true when a part of the path starts with a dot */
	public static boolean isHiddenPath(String path) {
		String[] parts = splitPath(path);
		if (parts != null) for (String p : parts) if (p.startsWith(".") && !p.equals(".") && !p.equals("..")) return true;
		return false;
	}

	/** true for a non-empty entry that is not a comment (#); when strict, without white space inside */
	public static boolean isValidEntry(String entry, boolean strict) throws ErrorCodeException {
		if (entry == null) return false;
		String e = entry.trim();
		if (e.length() == 0 || e.startsWith("#")) return false;
		return !strict || !e.matches(".*\\s.*");
	}

	public static boolean isUsableToken(String token, boolean strict) throws ErrorCodeException {
		return isValidEntry(token, strict);
	}

	/** true for an id of letters, digits, '-' and '_' */
	public static boolean isValidId(String id) {
		return id != null && id.matches("[A-Za-z0-9_\\-]+");
	}

	public static boolean isValid(String s) {
		return isValidId(s);
	}

	public static boolean isValidDirectory(File dir) {
		return dir != null && dir.isDirectory() && dir.canRead();
	}

	public static boolean exists(File f) {
		return f != null && f.exists();
	}

	/** true when another process holds a lock on the file */
	public static boolean isLocked(File f) {
		if (f == null || !f.exists()) return false;
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			java.nio.channels.FileLock lock = raf.getChannel().tryLock();
			if (lock == null) return true;
			lock.release();
			return false;
		} catch (IOException | java.nio.channels.OverlappingFileLockException e) {
			return true;
		}
	}

	public static File toFile(String path) {
		return path == null ? null : new File(path);
	}

	// ---------------------------------------------------------------- listing

	/** adds every file below the directory (or the file itself) to the collection */
	public static void collectFiles(Collection files, File f) {
		if (f == null || !f.exists()) return;
		if (f.isFile()) {
			files.add(f);
			return;
		}
		File[] children = f.listFiles();
		if (children != null) for (File c : children) collectFiles(files, c);
	}

	/** adds the files whose names match the regular expression, looking in sub-directories when asked; the count added */
	public static int collectFiles(File dir, String pattern, boolean recurse, List<File> files) {
		int count = 0;
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) return 0;
		for (File c : children) {
			if (c.isDirectory()) {
				if (recurse) count += collectFiles(c, pattern, true, files);
			} else if (pattern == null || pattern.length() == 0 || c.getName().matches(pattern)) {
				files.add(c);
				count++;
			}
		}
		return count;
	}

	public static int findFiles(File dir, String pattern, boolean recurse, List<File> files) {
		return collectFiles(dir, pattern, recurse, files);
	}

	/** the first file with the given name in the directory, or below it when asked */
	public static File findFile(File dir, String name, boolean recurse) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) return null;
		for (File c : children) if (c.getName().equals(name)) return c;
		if (recurse) for (File c : children) {
			if (!c.isDirectory()) continue;
			File f = findFile(c, name, true);
			if (f != null) return f;
		}
		return null;
	}

	/** the files of the directory (and below it when asked) */
	public static List<File> listFiles(String path, boolean recurse) {
		List<File> list = new ArrayList<File>();
		File[] children = new File(path).listFiles();
		if (children != null) for (File c : children) {
			if (c.isDirectory() && recurse) list.addAll(listFiles(c.getPath(), true));
			else if (c.isFile()) list.add(c);
		}
		return list;
	}

	/** the paths of every file below the directory (or the file itself), leaving out those in the skip list */
	public static List<String> listFilesRecursive(File f, Collection skip) {
		List<File> files = new ArrayList<File>();
		collectFiles(files, f);
		List<String> paths = new ArrayList<String>();
		for (File x : files) if (skip == null || !skip.contains(x.getPath())) paths.add(x.getPath());
		return paths;
	}

	/** adds the accepted files below the directory whose size lies from min to max bytes */
	public static void collectEntries(File dir, FilenameFilter filter, long min, long max, List list) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) return;
		for (File c : children) {
			if (c.isDirectory()) collectEntries(c, filter, min, max, list);
			else if ((filter == null || filter.accept(dir, c.getName())) && c.length() >= min && c.length() <= max) list.add(c);
		}
	}

	/** adds the accepted files below the directory last modified from start to finish */
	public static void collectModified(File dir, FilenameFilter filter, long start, long finish, List<File> list) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) return;
		for (File c : children) {
			if (c.isDirectory()) collectModified(c, filter, start, finish, list);
			else if ((filter == null || filter.accept(dir, c.getName())) && c.lastModified() >= start && c.lastModified() <= finish) list.add(c);
		}
	}

	// ---------------------------------------------------------------- deleting

	/** deletes the file, or the directory with everything in it */
	public static boolean deleteFile(File f) {
		return f != null && (f.isDirectory() ? FileUtils.deleteTree(f) : f.delete());
	}

	public static boolean delete(File f) {
		return deleteFile(f);
	}

	public static void deleteQuietly(String path) {
		if (path != null) deleteFile(new File(path));
	}

	public static void cleanUp(String path) {
		deleteQuietly(path);
	}

	/** deletes everything inside the directory, keeping the directory */
	public static boolean cleanDirectory(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) return false;
		boolean ok = true;
		for (File c : children) ok &= deleteFile(c);
		return ok;
	}

	public static void deleteFiles(File dir) {
		cleanDirectory(dir);
	}

	public static void cleanTempDirectory(String path) {
		if (path != null) cleanDirectory(new File(path));
	}

	public static void ensureDirectory(String path) {
		if (path != null) new File(path).mkdirs();
	}

	// ---------------------------------------------------------------- streams

	public static long copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		long total = 0;
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			total += n;
		}
		out.flush();
		return total;
	}

	/** writes size bytes of the stream into the file */
	public static void copyStream(File f, long size, InputStream in) throws IOException {
		long total = 0;
		try (OutputStream out = new FileOutputStream(f)) {
			byte[] buf = new byte[BUFFER_SIZE];
			int n;
			while (total < size && (n = in.read(buf, 0, (int) Math.min(buf.length, size - total))) > 0) {
				out.write(buf, 0, n);
				total += n;
			}
		}
	}

	public static void writeFromStream(File f, long size, InputStream in) {
		try {
			copyStream(f, size, in);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public static void writeFromStream(File f, int size, InputStream in) {
		writeFromStream(f, (long) size, in);
	}

	public static void saveStream(File f, long size, InputStream in) throws IOException {
		copyStream(f, size, in);
	}

	public static void writeToFile(File f, long size, InputStream in) {
		writeFromStream(f, size, in);
	}

	/** the whole stream into the file; false when it fails */
	public static boolean writeStream(File f, InputStream in) {
		try (OutputStream out = new FileOutputStream(f)) {
			copyStream(in, out);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean copyFrom(File f, InputStream in) {
		return writeStream(f, in);
	}

	public static boolean copyFromStream(File f, InputStream in) {
		return copyFrom(f, in);
	}

	/** the content of the source file into the file */
	public static void copyFrom(File f, String source) throws IOException {
		copyFile(new File(source), f);
	}

	/** the content of the file into the stream */
	public static long copyTo(File f, OutputStream out) throws IOException {
		try (InputStream in = new FileInputStream(f)) {
			return copyStream(in, out);
		}
	}

	/** the content of the file into the stream, reporting the range written */
	public static long copyTo(File f, OutputStream out, com.velronia.w.callbacks.RangeListener listener) throws IOException {
		long n = copyTo(f, out);
		if (listener != null) listener.onRange(0, n);
		return n;
	}

	public static void copyToStream(File f, OutputStream out) throws IOException {
		copyTo(f, out);
	}

	public static void copyFileTo(File f, OutputStream out) throws IOException {
		copyTo(f, out);
	}

	/** the content of the file into the stream; the count of bytes */
	public static long writeFile(File f, OutputStream out) {
		try {
			return copyTo(f, out);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** the file from the given offset into the stream; the count of bytes */
	public static long writeFileFrom(File f, OutputStream out, long skip, RangeListener listener) throws IOException {
		return copyRange(f, out, skip, f.length(), null);
	}

	private static boolean isCancelled(Object cancel) {
		if (cancel instanceof Cancelable) return ((Cancelable) cancel).isCancelled();
		if (cancel instanceof com.velronia.wefmanager.upload.Cancellable) return ((com.velronia.wefmanager.upload.Cancellable) cancel).isCancelled();
		return false;
	}

	/**
	 * The bytes of the file from start up to end into the stream; the count of bytes.
	 * Stops when the uploader given (a Cancelable or Cancellable, or null) is cancelled.
	 */
	public static long copyRange(File f, OutputStream out, long start, long end, Object cancel) throws IOException {
		long total = 0;
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			raf.seek(start);
			byte[] buf = new byte[BUFFER_SIZE];
			int n;
			while (start + total < end && (n = raf.read(buf, 0, (int) Math.min(buf.length, end - start - total))) > 0) {
				if (isCancelled(cancel)) break;
				out.write(buf, 0, n);
				total += n;
			}
		}
		out.flush();
		return total;
	}

	/** the part of the source file from the offset to its end into the destination */
	public static void copyTail(File src, File dest, long offset) throws IOException {
		try (OutputStream out = new FileOutputStream(dest)) {
			copyRange(src, out, Math.max(0, offset), src.length(), null);
		}
	}

	public static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(in, out);
		return out.toByteArray();
	}

	public static byte[] readAll(InputStream in) throws IOException {
		return readFully(in);
	}

	public static String readStream(InputStream in) throws IOException {
		return new String(readFully(in), StandardCharsets.UTF_8);
	}

	public static String readStreamToString(InputStream in) throws IOException {
		return readStream(in);
	}

	public static String readAsString(InputStream in) throws IOException {
		return readStream(in);
	}

	public static String readText(InputStream in) throws IOException {
		return readStream(in);
	}

	public static InputStream toInputStream(String s) {
		return new ByteArrayInputStream(toBytes(s));
	}

	public static InputStream toStream(String s) {
		return toInputStream(s);
	}

	public static InputStream toStream(String s, String charset) {
		try {
			return new ByteArrayInputStream(s.getBytes(charset == null || charset.length() == 0 ? "UTF-8" : charset));
		} catch (UnsupportedEncodingException e) {
			return toInputStream(s);
		}
	}

	public static InputStream stringStream(String s) {
		return toInputStream(s);
	}

	public static InputStream stringToStream(String s) {
		return toInputStream(s);
	}

	public static InputStream asStream(String s) {
		return toInputStream(s);
	}

	/** the text to read as a stream (UTF-8) */
	public static InputStream openStream(String text) {
		return toInputStream(text);
	}

	private static InputStream openInput(String path) throws IOException {
		File f = new File(path);
		if (f.exists()) return new FileInputStream(f);
		InputStream in = FileUtils2.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
		if (in == null) throw new java.io.FileNotFoundException(path);
		return in;
	}

	/** the text to read as a stream in the charset (UTF-8 when empty) */
	public static InputStream openEncodedStream(String text, String charset) {
		return toStream(text, charset);
	}

	// ---------------------------------------------------------------- reading files

	public static byte[] readFileBytes(File f) throws IOException {
		return java.nio.file.Files.readAllBytes(f.toPath());
	}

	/** true when the MD5 (or else SHA-1) digest of the file is the given checksum */
	public static boolean checksumMatches(File f, byte[] checksum, boolean md5) {
		try {
			return Arrays.equals(digest(md5 ? "MD5" : "SHA-1", readFileBytes(f)), checksum);
		} catch (IOException e) {
			return false;
		}
	}

	public static byte[] readBytes(File f) throws IOException {
		return readFileBytes(f);
	}

	public static byte[] readBytes(String path) throws IOException {
		return readFileBytes(new File(path));
	}

	public static byte[] readFileBytes(String path) throws IOException {
		return readFileBytes(new File(path));
	}

	/** the rest of the stream */
	public static byte[] toBytes(InputStream in) {
		try {
			return readFully(in);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public static byte[] readAllBytes(File f) throws IOException {
		return readFileBytes(f);
	}

	public static String readFile(File f, String charset) throws IOException {
		return new String(readFileBytes(f), charset == null || charset.length() == 0 ? "UTF-8" : charset);
	}

	public static String readFile(File f) throws IOException {
		return readFile(f, "UTF-8");
	}

	public static String readFile(String path) throws IOException {
		return readFile(new File(path));
	}

	/** the file of the path, or else the fallback file; empty when neither can be read */
	public static String readFile(String path, File fallback) {
		for (File f : new File[] { new File(path), fallback }) {
			try {
				if (f != null && f.isFile()) return readFile(f);
			} catch (IOException e) {
				// try the next one
			}
		}
		return "";
	}

	public static String readFileText(File f) throws IOException {
		return readFile(f);
	}

	public static String readFileText(String path) throws IOException {
		return readFile(new File(path));
	}

	public static String readFileToString(File f) throws IOException {
		return readFile(f);
	}

	public static String readFileAsString(File f) throws IOException {
		return readFile(f);
	}

	public static String readContents(File f) throws IOException {
		return readFile(f);
	}

	public static String readString(File f) throws IOException {
		return readFile(f);
	}

	public static String fileToString(File f) throws IOException {
		return readFile(f);
	}

	public static String readText(File f) throws IOException {
		return readFile(f);
	}

	public static String readText(File f, String charset) throws IOException {
		return readFile(f, charset);
	}

	public static String readText(String path) throws ErrorCodeException {
		try {
			return readFile(new File(path));
		} catch (IOException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
	}

	public static String readPath(String path) throws IOException {
		return readFile(new File(path));
	}

	public static String readKeyFile(String path) throws IOException {
		return readFile(new File(path)).trim();
	}

	/** the text as given; fails when there is none */
	public static String readFileOrThrow(String text) throws ErrorCodeException {
		if (text == null || text.length() == 0) throw new ErrorCodeException("no content");
		return text;
	}

	/** at most max bytes of the file, or the class path resource of that name */
	public static String readText(String path, int max) throws ErrorCodeException {
		return readText(path, max, "UTF-8");
	}

	/** at most max bytes of the file (or resource) read in the charset (UTF-8 when empty) */
	public static String readText(String path, int max, String charset) throws ErrorCodeException {
		try (InputStream in = openInput(path)) {
			byte[] b = readFully(in);
			return new String(b, 0, Math.min(b.length, max), charset == null || charset.length() == 0 ? "UTF-8" : charset);
		} catch (IOException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
	}

	/** at most max bytes of the file; the default when it can't be read */
	private static String readTextOr(String path, int max, String def) {
		try {
			return readText(path, max, "UTF-8");
		} catch (ErrorCodeException e) {
			return def;
		}
	}

	public static String loadText(String path, int max) throws ErrorCodeException {
		return readText(path, max);
	}

	/** the text of the file or resource, trimmed when asked, with line ends made \n when asked */
	public static String loadText(String path, boolean trim, boolean normalize) {
		String s;
		try {
			s = readResourceText(path);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		if (normalize) s = s.replace("\r\n", "\n");
		return trim ? s.trim() : s;
	}

	public static String loadPath(String path) throws ErrorCodeException {
		return readText(path);
	}

	public static String loadResource(String name) throws ErrorCodeException {
		try {
			return readResourceText(name);
		} catch (IOException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
	}

	public static String readResource(String name) throws ErrorCodeException {
		return loadResource(name);
	}

	public static String readResourceText(String name) throws IOException {
		try (InputStream in = openInput(name)) {
			return readStream(in);
		}
	}

	/** the template of the name in the directory */
	public static String loadTemplate(String name, File dir) {
		File f = new File(name);
		try {
			return readFile(f.isAbsolute() || dir == null ? f : new File(dir, name));
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public static String readTemplate(String name, File dir) {
		return loadTemplate(name, dir);
	}

	/** the text of the file, decrypted */
	public static String readEncoded(String path) throws ErrorCodeException {
		return FileCipher2.decryptText(readText(path));
	}

	/** the first characters of the file */
	public static String preview(String path, int count) {
		return readTextOr(path, count, "");
	}

	public static String load(String url) throws ErrorCodeException {
		return fetchUrl(url);
	}

	public static String loadContent(String path) throws ErrorCodeException {
		return readText(path);
	}

	/** the file at the path, or else the class path resource of that name, to read */
	public static InputStream open(String path) throws ErrorCodeException {
		try {
			return openInput(path);
		} catch (IOException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
	}

	public static Properties loadProperties(File f) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return p;
	}

	/** the lines of the file, without empty ones */
	public static List<String> readLines(File f) throws IOException {
		return readLines(f, false);
	}

	/** the lines of the file, without empty ones and comments (#), lower cased when asked */
	public static List<String> readLines(File f, boolean lower) throws IOException {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) continue;
				lines.add(lower ? line.toLowerCase() : line);
			}
		}
		return lines;
	}

	public static List<String> readLines(String path) throws IOException {
		return readLines(new File(path));
	}

	public static void readLines(Collection lines, File f) {
		readLines(lines, f, false);
	}

	/** adds the lines of the file to the collection, lower cased when asked; false when the file can't be read */
	public static boolean readLines(Collection lines, File f, boolean lower) {
		try {
			lines.addAll(readLines(f, lower));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void readLinesInto(Collection lines, File f) {
		readLines(lines, f, false);
	}

	public static boolean readLinesInto(Collection lines, File f, boolean lower) {
		return readLines(lines, f, lower);
	}

	public static Object loadObject(boolean compressed, String path) throws IOException, ClassNotFoundException {
		return readObject(compressed, path);
	}

	/** the object stored in the file by writeObject */
	@SuppressWarnings("unchecked")
	public static <T> T readObject(boolean compressed, String path) throws IOException, ClassNotFoundException {
		InputStream in = new FileInputStream(path);
		if (compressed) in = new java.util.zip.GZIPInputStream(in);
		try (ObjectInputStream ois = new ObjectInputStream(in)) {
			return (T) ois.readObject();
		}
	}

	// ---------------------------------------------------------------- writing files

	private static void write(File f, byte[] data, boolean append) throws IOException {
		File parent = f.getAbsoluteFile().getParentFile();
		if (parent != null) parent.mkdirs();
		try (OutputStream out = new FileOutputStream(f, append)) {
			out.write(data);
		}
	}

	/** writes the text as UTF-8; false when it can't be written */
	public static boolean writeFile(File f, String text) {
		return writeBytes(f, toBytes(text), false);
	}

	public static void writeFile(String path, String text) {
		writeText(new File(path), text);
	}

	public static void writeFile(File f, byte[] data) {
		try {
			write(f, data, false);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public static void writeFile(File f, String text, String charset) {
		try {
			writeFile(f, text.getBytes(charset == null || charset.length() == 0 ? "UTF-8" : charset));
		} catch (UnsupportedEncodingException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public static void writeFileText(File f, String text, String charset) {
		writeFile(f, text, charset);
	}

	public static void writeText(File f, String text) {
		writeFile(f, toBytes(text));
	}

	public static void writeText(String path, String text) {
		writeFile(path, text);
	}

	public static void writeText(File f, String text, String charset) {
		writeFile(f, text, charset);
	}

	public static void writeString(File f, String text) {
		writeText(f, text);
	}

	public static void write(File f, String text) {
		writeText(f, text);
	}

	public static void writeStringToFile(File f, String text) throws IOException {
		write(f, toBytes(text), false);
	}

	public static void writeToFile(File f, String text) {
		writeText(f, text);
	}

	public static void saveText(File f, String text) throws IOException {
		writeStringToFile(f, text);
	}

	/** writes the bytes; false when it fails */
	public static boolean writeBytes(File f, byte[] data) {
		return writeBytes(f, data, false);
	}

	public static boolean writeBytes(File f, byte[] data, boolean append) {
		try {
			write(f, data, append);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void writeBytes(String path, byte[] data) {
		writeFile(new File(path), data);
	}

	public static void saveBytes(String path, byte[] data) {
		writeBytes(path, data);
	}

	public static void saveFile(String path, byte[] data) {
		writeBytes(path, data);
	}

	public static boolean writeToFile(File f, byte[] data) {
		return writeBytes(f, data);
	}

	public static boolean writeKey(File f, byte[] key) {
		return writeBytes(f, key);
	}

	public static boolean writeKeyFile(File f, byte[] key) {
		return writeBytes(f, key, false);
	}

	/** the initialisation vector into the file of the path */
	public static void writeIv(String path, byte[] iv) throws IOException {
		write(new File(path), iv, false);
	}

	/** the file with the given text, when it does not exist yet */
	public static void ensureFile(File f, String text) {
		if (!f.exists()) writeText(f, text);
	}

	/** a new file with the given text */
	public static void createFile(File f, String text) {
		writeText(f, text);
	}

	/** a new empty file (with its directories when asked); false when it exists or can't be made */
	public static boolean createFile(String path, boolean makeDirs) {
		File f = new File(path);
		File parent = f.getAbsoluteFile().getParentFile();
		if (makeDirs && parent != null) parent.mkdirs();
		try {
			return f.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/** the lines into the file, appending when asked */
	public static void writeLines(Collection lines, File f, boolean append) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Object o : lines) sb.append(o).append(LINE_SEPARATOR);
		write(f, toBytes(sb.toString()), append);
	}

	/** stores the object in the file, compressed when asked */
	public static void writeObject(boolean compressed, Object o, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		if (compressed) out = new java.util.zip.GZIPOutputStream(out);
		try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
			oos.writeObject(o);
		}
	}

	public static void saveObject(boolean compressed, Object o, String path) throws IOException {
		writeObject(compressed, o, path);
	}

	// ---------------------------------------------------------------- copying files

	public static void copyFile(File src, File dest) throws IOException {
		File parent = dest.getAbsoluteFile().getParentFile();
		if (parent != null) parent.mkdirs();
		java.nio.file.Files.copy(src.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		dest.setLastModified(src.lastModified());
	}

	public static void copy(File src, File dest) throws IOException {
		copyFile(src, dest);
	}

	/**
	 * Copies the file or directory tree into the destination, taking only what the filter accepts;
	 * files that exist are replaced only when overwrite is set. The count of files copied.
	 */
	public static int copyDirectory(File src, File dest, FileFilter filter, boolean overwrite) throws IOException {
		if (src.isFile()) {
			if (dest.exists() && !overwrite) return 0;
			copyFile(src, dest);
			return 1;
		}
		dest.mkdirs();
		int count = 0;
		File[] children = src.listFiles();
		if (children != null) for (File c : children) {
			if (filter != null && !filter.accept(c)) continue;
			count += copyDirectory(c, new File(dest, c.getName()), filter, overwrite);
		}
		return count;
	}

	public static int copy(File src, File dest, FileFilter filter, boolean overwrite) throws IOException {
		return copyDirectory(src, dest, filter, overwrite);
	}

	public static int copyTree(File src, File dest, FileFilter filter, boolean overwrite) throws IOException {
		return copyDirectory(src, dest, filter, overwrite);
	}

	public static int copyFolder(File src, File dest, FileFilter filter, boolean overwrite) throws IOException {
		return copyDirectory(src, dest, filter, overwrite);
	}

	public static void copyContents(String src, String dest) {
		try {
			copyDirectory(new File(src), new File(dest), null, true);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public static void copyFiles(String src, String dest) {
		copyContents(src, dest);
	}

	// ---------------------------------------------------------------- network

	private static String get(String url, int timeout, String method, Map params) throws IOException {
		URLConnection c = new URL(url).openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		if (params != null && c instanceof HttpURLConnection) {
			StringBuilder body = new StringBuilder();
			for (Object o : params.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				if (body.length() > 0) body.append('&');
				body.append(urlEncode(String.valueOf(e.getKey()))).append('=').append(urlEncode(String.valueOf(e.getValue())));
			}
			((HttpURLConnection) c).setRequestMethod(method == null || method.length() == 0 ? "POST" : method);
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(toBytes(body.toString()));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return readStream(in);
		}
	}

	/** the text at the url */
	public static String fetchUrl(String url) throws ErrorCodeException {
		return fetchUrl(url, 30000);
	}

	/** the text at the url, waiting at most timeout milliseconds */
	public static String fetchUrl(String url, int timeout) throws ErrorCodeException {
		return fetchWithParams(url, timeout, null, null);
	}

	public static String fetch(String url) throws ErrorCodeException {
		return fetchUrl(url);
	}

	public static String downloadText(String url) throws ErrorCodeException {
		return fetchUrl(url);
	}

	public static String readUrl(String url) throws ErrorCodeException {
		return fetchUrl(url);
	}

	public static String readUrl(String url, int timeout) throws ErrorCodeException {
		return fetchUrl(url, timeout);
	}

	public static String readUrlWithTimeout(String url, int timeout) throws ErrorCodeException {
		return fetchUrl(url, timeout);
	}

	public static String fetchPage(String url, int timeout) throws ErrorCodeException {
		return fetchUrl(url, timeout);
	}

	public static String fetchText(String url, int timeout) throws ErrorCodeException {
		return fetchUrl(url, timeout);
	}

	/** the answer to the parameters sent to the url by the method (POST when empty) */
	public static String fetchWithParams(String url, int timeout, String method, Map params) throws ErrorCodeException {
		try {
			return get(url, timeout, method, params);
		} catch (IOException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
	}

	/** the url, with the certificate and host name checks of https connections switched off */
	public static String withoutCertVerification(String url) {
		new SslTrustBypass().disableSslVerification(null);
		return url;
	}

	public static boolean isAbsoluteUrl(String url) {
		return url != null && url.matches("(?i)[a-z][a-z0-9+.-]*://.+");
	}

	/** the host of the url, or null when it is not a url */
	public static String parseUrlHost(String url) {
		try {
			return new URL(url).getHost();
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** the url with scheme and host in lower case and a '/' path when there is none */
	public static String normalizeUrl(String url) {
		try {
			URL u = new URL(url);
			String path = u.getFile().length() == 0 ? "/" : u.getFile();
			return u.getProtocol().toLowerCase() + "://" + u.getHost().toLowerCase() + (u.getPort() < 0 ? "" : ":" + u.getPort()) + path;
		} catch (IOException e) {
			return url;
		}
	}

	/** true for an IPv4 address */
	public static boolean isIpAddress(String s) {
		return isIpAddress(s, false);
	}

	/** true for an IPv4 address, or an IPv6 address when allowed */
	public static boolean isIpAddress(String s, boolean allowV6) {
		if (s == null) return false;
		s = s.trim();
		if (s.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			for (String p : s.split("\\.")) if (Integer.parseInt(p) > 255) return false;
			return true;
		}
		return allowV6 && s.indexOf(':') >= 0 && s.matches("[0-9a-fA-F:.]+") && countOccurrences(s, ':') >= 2;
	}

	public static boolean isValidIp(String s) {
		return isIpAddress(s, true);
	}

	public static boolean isValidAddress(String s) {
		return isIpAddress(s, true);
	}

	public static boolean isValidAddress(String s, boolean allowV6) {
		return isIpAddress(s, allowV6);
	}

	/** the first address of a comma-separated list (as in X-Forwarded-For), checked when asked; null when invalid */
	public static String firstAddress(String list, boolean check) {
		if (list == null) return null;
		String a = truncateAt(list, ',').trim();
		return !check || isIpAddress(a, true) ? a : null;
	}

	public static String extractAddress(String list, boolean check) {
		return firstAddress(list, check);
	}

	public static String getClientIp(String list, boolean check) {
		return firstAddress(list, check);
	}

	/** the DNS domain of the host, between prefix and suffix; empty when it has none */
	public static String resolveDomain(String host, String prefix, String suffix) {
		try {
			String name = InetAddress.getByName(host).getCanonicalHostName();
			int i = name.indexOf('.');
			if (i < 0 || isIpAddress(name, true)) return "";
			return (prefix == null ? "" : prefix) + name.substring(i + 1) + (suffix == null ? "" : suffix);
		} catch (IOException e) {
			return "";
		}
	}

	/** true when the host answers within two seconds */
	public static boolean isReachable(String host) {
		try {
			return InetAddress.getByName(host).isReachable(2000);
		} catch (IOException e) {
			return false;
		}
	}

	/** true when the host name resolves to the address */
	public static boolean resolvesTo(String host, String address) {
		try {
			return Arrays.asList(InetAddress.getAllByName(host)).contains(InetAddress.getByName(address));
		} catch (IOException e) {
			return false;
		}
	}

	/** true while the host name still resolves */
	public static boolean isCacheValid(String host) {
		try {
			InetAddress.getByName(host);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- settings and xml

	/** the system property, or the environment variable, of the name; the default when neither is set */
	public static String getSetting(String name, String def) {
		if (name == null || name.length() == 0) return def;
		String v = System.getProperty(name);
		if (v == null) v = System.getenv(name);
		return v == null ? def : v;
	}

	/** the setting of the name; the name itself when it is not set */
	public static String lookup(String name) {
		return getSetting(name, name);
	}

	/** the text of the file of the name and type in the directory, html escaped when asked; empty when missing */
	public static String lookupText(String dir, String name, String type, boolean escape) {
		String text = readTextOr(resolvePath(dir + File.separator + name + "." + type), Integer.MAX_VALUE, "");
		return escape ? TextEscaper.escapeHtmlAttribute(text) : text;
	}

	/** the xml text parsed; fails with IllegalArgumentException when it is not xml */
	public static Document parseXml(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(prepareXml(xml));
		} catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException | IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** the xml text from its first '<' on, as a stream */
	public static InputStream prepareXml(String xml) {
		if (xml == null) xml = "";
		int i = xml.indexOf('<');
		return toInputStream(i > 0 ? xml.substring(i) : xml);
	}

	public static String colorToString(Color c) {
		return toHex(c);
	}

	/** the colour as #rrggbb */
	public static String toHex(Color c) {
		return c == null ? "" : String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	// ---------------------------------------------------------------- system

	public static long getFreeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	public static long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	public static long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	public static String memoryUsage() {
		Runtime r = Runtime.getRuntime();
		return formatSize(r.totalMemory() - r.freeMemory()) + " / " + formatSize(r.maxMemory());
	}

	public static String memoryInfo() {
		return "free " + formatSize(getFreeMemory()) + ", total " + formatSize(getTotalMemory()) + ", max " + formatSize(getMaxMemory());
	}

	public static String systemInfo() {
		return PlatformInfo.getOsName() + ", Java " + PlatformInfo.getJavaVersionNumber() + ", " + Runtime.getRuntime().availableProcessors() + " CPUs, " + memoryUsage();
	}

	/** runs the command line and waits for it to end; its exit code */
	public static int execute(String command) {
		try {
			Process p = new ProcessBuilder(splitArguments(command)).inheritIO().start();
			return p.waitFor();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}

	/** prints the label and the text */
	public static void dump(String label, String text) {
		System.out.println(label + text);
	}

	/** prints the label and the bytes in hex */
	public static void dumpBytes(String label, byte[] data) {
		System.out.println(label + (data == null ? "null" : HashUtil.toHex(data)));
	}

	// ---------------------------------------------------------------- console

	private static InputStream consoleIn;
	private static BufferedReader console;

	/** asks on the console and reads the answer; the default when the answer is empty */
	public static String prompt(String question, String def) {
		System.out.print(question);
		System.out.flush();
		try {
			if (console == null || consoleIn != System.in) {
				consoleIn = System.in;
				console = new BufferedReader(new InputStreamReader(System.in));
			}
			String line = console.readLine();
			return line == null || line.trim().length() == 0 ? def : line.trim();
		} catch (IOException e) {
			return def;
		}
	}

	/** asks on the console and waits for the answer (as prompt) */
	public static String process(String question, String def) {
		return prompt(question, def);
	}

	public static String readInput(String question, String def) {
		return prompt(question, def);
	}

	public static String readValue(String question, String def) {
		return prompt(question, def);
	}

	// ---------------------------------------------------------------- windows

	/** places the window over the centre of the container */
	public static void centerOver(Window w, Container parent) {
		w.setLocationRelativeTo(parent);
	}

	public static void centerOn(Window w, Container parent) {
		centerOver(w, parent);
	}

	/** places the window over the centre of the parent, or of the screen when there is none */
	public static void centerWindow(Container window, Container parent) {
		Dimension size = window.getSize();
		Dimension area = parent == null ? java.awt.Toolkit.getDefaultToolkit().getScreenSize() : parent.getSize();
		Point origin = parent == null || !parent.isShowing() ? new Point(0, 0) : parent.getLocationOnScreen();
		window.setLocation(origin.x + (area.width - size.width) / 2, origin.y + (area.height - size.height) / 2);
	}

	/** places the window at the top left of the container, or centred on the screen when there is none */
	public static void positionOver(Window w, Container parent) {
		if (parent == null || !parent.isShowing()) {
			w.setLocationRelativeTo(null);
			return;
		}
		Point p = parent.getLocationOnScreen();
		w.setLocation(p.x + 20, p.y + 20);
	}

	/** shows the wait cursor on the component while busy */
	public static void setBusy(Component c, boolean busy) {
		if (c != null) c.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	public static void showMessage(Container parent, String message) {
		JOptionPane.showMessageDialog(parent, message);
	}

	public static void showInfo(Container parent, String message) {
		JOptionPane.showMessageDialog(parent, message, null, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showError(Container parent, String message) {
		JOptionPane.showMessageDialog(parent, message, null, JOptionPane.ERROR_MESSAGE);
	}

	public static boolean confirm(Container parent, String message) {
		return JOptionPane.showConfirmDialog(parent, message, null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/** asks with the given options; true when the first one is chosen */
	public static boolean askOption(Component parent, String title, String message, Object[] options) {
		return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options == null || options.length == 0 ? null : options[0]) == 0;
	}

	/** asks for a text with a default */
	public static String prompt(Container parent, String message, String def) {
		return JOptionPane.showInputDialog(parent, message, def);
	}

	/** lets the user choose a file or directory (mode as JFileChooser's) starting in the directory; null when cancelled */
	public static File showFileChooser(Component parent, String dir, String title, boolean open, int mode) {
		JFileChooser fc = new JFileChooser(dir);
		if (title != null && title.length() > 0) fc.setDialogTitle(title);
		fc.setFileSelectionMode(mode);
		int r = open ? fc.showOpenDialog(parent) : fc.showSaveDialog(parent);
		return r == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
	}

	public static File chooseFile(Component parent, String dir, String title, boolean open, int mode) {
		return showFileChooser(parent, dir, title, open, mode);
	}

	/** lets the user choose several files; null when cancelled */
	public static File[] chooseFiles(Component parent, String dir, String title, int mode) {
		JFileChooser fc = new JFileChooser(dir);
		if (title != null && title.length() > 0) fc.setDialogTitle(title);
		fc.setFileSelectionMode(mode > 2 ? JFileChooser.FILES_AND_DIRECTORIES : mode);
		fc.setMultiSelectionEnabled(true);
		return fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFiles() : null;
	}

	/** The licence key code is not part of this source: always throws, so no code is made or accepted. */
	public static String checksum(String text, String prefix) {
		throw new UnsupportedOperationException("the licence key code is not part of this source");
	}

	/** opens the link in the desktop's browser */
	public static void openBrowser(String link) {
		try {
			java.awt.Desktop.getDesktop().browse(new java.net.URI(link));
		} catch (IOException | java.net.URISyntaxException | UnsupportedOperationException e) {
			System.err.println(link + ": " + e.getMessage());
		}
	}
}

/**
 * The platform's line separator, as perflog.PerfLayout reads it; an interface, so that it is read when a
 * line separator is first used, not when FileUtils2 is loaded.
 */
interface LineSeparators {
	String LINE_SEPARATOR = com.velronia.perflog.PerfLayout.LINE_SEP;
	String NEWLINE = LINE_SEPARATOR;
	String EOL = LINE_SEPARATOR;
}
