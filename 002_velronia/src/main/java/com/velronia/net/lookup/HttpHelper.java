package com.velronia.net.lookup;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ProgressMonitorInputStream;

import com.velronia.util.FileUtils2;

/**
 * Reads texts and files from web servers with GET and form POST requests. Headers set with
 * {@link #setHeader(String, String)} and the session cookie (given to the constructor, then the one
 * the server sets) go with every following request.
 */
public class HttpHelper {

	private static final int DEFAULT_TIMEOUT = 60000;

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private String cookie;
	private String lastUrl;

	public HttpHelper() {
		this(null);
	}

	/** a helper that sends the session cookie (name=value) with its requests; none when null or empty */
	public HttpHelper(String cookie) {
		if (cookie != null && cookie.length() > 0) this.cookie = cookie;
	}

	/** a header sent with every request; an empty value removes it */
	public void setHeader(String name, String value) {
		if (value == null || value.length() == 0) headers.remove(name);
		else headers.put(name, value);
	}

	/** the cookie the server set last (else the one given to the constructor), or null */
	public String getCookie() {
		return cookie;
	}

	/** the URL the last request ended at, after redirects */
	public String getText() {
		return lastUrl;
	}

	/** a connection to the URL; with mode 1, one that posts what is written to it */
	public HttpURLConnection openConnection2(String url, int mode) throws IOException {
		return (HttpURLConnection) open(url, DEFAULT_TIMEOUT, mode == 1);
	}

	private URLConnection open(String url, int timeout, boolean post) throws IOException {
		URLConnection c = new URL(url).openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		if (post) {
			c.setDoOutput(true);
			((HttpURLConnection) c).setRequestMethod("POST");
		}
		return c;
	}

	/** sends the connection's request and reads the answer, noting the cookie and the final URL */
	private InputStream answer(URLConnection c) throws IOException {
		InputStream in = c.getInputStream();
		String setCookie = c.getHeaderField("Set-Cookie");
		if (setCookie != null) cookie = setCookie.split(";", 2)[0];
		lastUrl = c.getURL().toString();
		return in;
	}

	private static String form(Map<String, String> params, String charset) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) for (Map.Entry<String, String> p : params.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(p.getKey(), charset)).append('=').append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), charset));
		}
		return sb.toString();
	}

	private static String charsetOf(String charset) {
		return charset == null || charset.length() == 0 ? "UTF-8" : charset;
	}

	/** a connection that posts the parameters as a form in the charset */
	private URLConnection post(String url, Map<String, String> params, String charset, int timeout) throws IOException {
		URLConnection c = open(url, timeout, true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form(params, charset).getBytes(charset));
		}
		return c;
	}

	public byte[] getBytes2(String url) throws IOException {
		try (InputStream in = answer(open(url, DEFAULT_TIMEOUT, false))) {
			return FileUtils2.readFully(in);
		}
	}

	public String getText(String url) throws IOException {
		return new String(getBytes2(url), StandardCharsets.UTF_8);
	}

	public String getTextWithCharset(String url, Charset charset) throws IOException {
		return new String(getBytes2(url), charset);
	}

	/** the text at the URL, waiting at most timeout milliseconds */
	public String getTextWithTimeout(String url, int timeout) throws IOException {
		try (InputStream in = answer(open(url, timeout, false))) {
			return new String(FileUtils2.readFully(in), StandardCharsets.UTF_8);
		}
	}

	/** the header fields of the URL's answer */
	public Map<String, List<String>> getHeaders(String url) throws IOException {
		URLConnection c = open(url, DEFAULT_TIMEOUT, false);
		try (InputStream in = answer(c)) {
			return c.getHeaderFields();
		}
	}

	public String postForText(String url, Map<String, String> params) throws IOException {
		return postForTextWithCharsetAndTimeout(url, params, "UTF-8", DEFAULT_TIMEOUT);
	}

	public String postForTextWithCharset(String url, Map<String, String> params, String charset) throws IOException {
		return postForTextWithCharsetAndTimeout(url, params, charset, DEFAULT_TIMEOUT);
	}

	/** posts the parameters as a form in the charset (UTF-8 when empty) and reads the answer in it */
	public String postForTextWithCharsetAndTimeout(String url, Map<String, String> params, String charset, int timeout) throws IOException {
		String cs = charsetOf(charset);
		try (InputStream in = answer(post(url, params, cs, timeout))) {
			return new String(FileUtils2.readFully(in), cs);
		}
	}

	private static void save(InputStream in, File file, boolean append) throws IOException {
		try (OutputStream out = new FileOutputStream(file, append)) {
			FileUtils2.copyStream(in, out);
		}
	}

	/**
	 * Saves the URL's content in the file.
	 * @throws java.io.FileNotFoundException when the server has no such file
	 */
	public boolean downloadFile(File file, String url) throws IOException {
		try (InputStream in = answer(open(url, DEFAULT_TIMEOUT, false))) {
			save(in, file, false);
		}
		return true;
	}

	/** saves the answer to the parameters posted to the URL in the file */
	public boolean downloadWithParams(File file, String url, Map<String, String> params, int timeout) throws IOException {
		try (InputStream in = answer(post(url, params, "UTF-8", timeout))) {
			save(in, file, false);
		}
		return true;
	}

	/** saves the URL's content in the file, showing the progress over the parent window */
	public boolean downloadWithCallback(File file, String url, Component parent) throws IOException {
		URLConnection c = open(url, DEFAULT_TIMEOUT, false);
		try (InputStream in = new ProgressMonitorInputStream(parent, file.getName(), answer(c))) {
			((ProgressMonitorInputStream) in).getProgressMonitor().setMaximum(Math.max(1, c.getContentLength()));
			save(in, file, false);
		}
		return true;
	}

	/**
	 * Saves the URL's content in the file, following redirects. Unless reset is set, a partly
	 * downloaded file is continued from its end.
	 */
	public boolean downloadFollowRedirects(File file, String url, Component parent, boolean reset) throws IOException {
		HttpURLConnection c = (HttpURLConnection) open(url, DEFAULT_TIMEOUT, false);
		c.setInstanceFollowRedirects(true);
		boolean resume = !reset && file.exists() && file.length() > 0;
		if (resume) c.setRequestProperty("Range", "bytes=" + file.length() + "-");
		try (InputStream in = new ProgressMonitorInputStream(parent, file.getName(), answer(c))) {
			save(in, file, resume && c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
		}
		return true;
	}
}
