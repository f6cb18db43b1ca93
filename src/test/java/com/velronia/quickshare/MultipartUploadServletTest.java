package com.velronia.quickshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velronia.ServletHost;

/** Also run for its twin under another name, sharing.UploadServlet (UploadServletTest). */
public class MultipartUploadServletTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected HttpServlet newServlet() {
		return new MultipartUploadServlet();
	}

	protected Map<String, String> parseHeaders(String input) {
		return new MultipartUploadServlet().parseHeaders(input);
	}

	protected String getHeaderValue(Map<String, String> headers, String name) {
		return new MultipartUploadServlet().getHeaderValue(headers, name);
	}

	@Test
	public void postOfAMultipartFormIsAnsweredAndLogged() throws Exception {
		String boundary = "XyZ123";
		String body = "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n"
				+ "hello\r\n"
				+ "--" + boundary + "--\r\n";
		ServletHost host = new ServletHost(folder.getRoot()).serve("/upload", newServlet());
		String base = host.start();
		PrintStream original = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		HttpURLConnection c;
		String answer;
		try {
			c = (HttpURLConnection) new URL(base + "/upload?x=1").openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(200, c.getResponseCode());
			try (InputStream in = c.getInputStream()) {
				answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			System.setOut(original);
			host.stop();
		}
		assertTrue(c.getContentType().startsWith("text/html"));
		// The answer text is a hidden (empty) string.
		assertEquals(System.lineSeparator(), answer);
		String log = captured.toString("UTF-8");
		// Every request header and parameter is printed (with empty hidden separators).
		assertTrue(log, log.contains("content-type" + "multipart/form-data; boundary=" + boundary));
		assertTrue(log, log.contains("x1"));
		// The boundary is cut from the content type at an empty hidden marker (index 0), so the
		// stream finds no part and no file name is printed.
		assertTrue(log, !log.contains("a.txt"));
	}

	@Test
	public void headerBlockIsParsedIntoLowerCaseNamesWithRepeatsJoined() {
		Map<String, String> headers = parseHeaders(
				"Content-Type: text/plain\r\nX-A: 1\r\nno colon here\r\nx-a: 2\r\n\r\nIgnored: after blank line\r\n");
		assertEquals("text/plain", getHeaderValue(headers, "CONTENT-TYPE"));
		assertEquals("1,2", headers.get("x-a"));
		assertNull(headers.get("ignored"));
		assertEquals(2, headers.size());
	}

	@Test
	public void headerBlockWithoutBlankLineKeepsWhatWasRead() {
		Map<String, String> headers = parseHeaders("A: 1\r\nB: 2");
		assertEquals("1", headers.get("a"));
		assertEquals(1, headers.size());
	}
}
