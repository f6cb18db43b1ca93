/*
 * Stand-in for html.parser.ParamMap (also named core.util.ParamMap by some callers), a parameter reader
 * of an outside HTML parser that is not on the class path. Written from its callers
 * (com.velronia.tools.scraper.PageScraper, com.velronia.http.CookieHelper):
 * - a text of name=value pairs joined by '&' (URL-encoded), read with getString and written by toString;
 * - an HTML text narrowed with after/before, split into its tags with segment, an attribute read with get.
 */
package html.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParamMap {

	private final String text;
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/** the text: name=value pairs, or an HTML text */
	public ParamMap(String text) {
		this.text = text == null ? "" : text;
		for (String pair : this.text.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) values.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
		}
	}

	/** the pairs of the map */
	public ParamMap(Map<String, String> map) {
		this.text = "";
		values.putAll(map);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** the value of the pair of the name, or null */
	public String getString(String name) {
		return values.get(name);
	}

	/** the pairs as name=value joined by '&' */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	/** the text after the first occurrence of the marker */
	public ParamMap after(String marker) throws ParamMapException {
		int i = text.indexOf(marker);
		if (i < 0) throw new ParamMapException("not found: " + marker);
		return new ParamMap(text.substring(i + marker.length()));
	}

	/** the text before the first occurrence of the marker */
	public ParamMap before(String marker) throws ParamMapException {
		int i = text.indexOf(marker);
		if (i < 0) throw new ParamMapException("not found: " + marker);
		return new ParamMap(text.substring(0, i));
	}

	private static final Pattern TAG = Pattern.compile("<[^<>]+>");

	/** the n-th tag of the text (from 0) */
	public ParamMap segment(int n) throws ParamMapException {
		Matcher m = TAG.matcher(text);
		for (int i = 0; m.find(); i++) {
			if (i == n) return new ParamMap(m.group());
		}
		throw new ParamMapException("no tag " + n);
	}

	/** the value of the attribute of the name in the text (a tag), quoted or not */
	public String get(String name) throws ParamMapException {
		Matcher m = Pattern.compile("(?i)\\b" + Pattern.quote(name) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(text);
		if (!m.find()) throw new ParamMapException("no value: " + name);
		return m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
	}
}
