package com.velronia.net.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			byte[] body = readAll(ex.getRequestBody());
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			ex.getResponseHeaders().add("Set-Cookie", "session=42; Path=/");
			reply(ex, 200, ex.getRequestMethod() + " " + new String(body, StandardCharsets.UTF_8) + " cookie=" + cookie);
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) > 0) out.write(b, 0, n);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String text) throws java.io.IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	@Test
	public void formsArePostedAndTheServersCookieGoesBack() throws Exception {
		HttpHelper h = new HttpHelper();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", "a b");
		params.put("x", "1&2");
		assertEquals("POST name=a+b&x=1%262 cookie=null", h.postForText(base + "echo", params));
		assertEquals("session=42", h.getCookie());
		assertEquals("GET  cookie=session=42", h.getTextWithTimeout(base + "echo", 5000));
		assertEquals(base + "echo", h.getText());
	}

	@Test
	public void theCookieGivenGoesWithTheFirstRequest() throws Exception {
		HttpHelper h = new HttpHelper("session=7");
		assertEquals("session=7", h.getCookie());
		assertEquals("GET  cookie=session=7", h.getText(base + "echo"));
	}

	@Test
	public void missingFilesFailTheDownload() throws Exception {
		File target = tmp.newFile();
		assertTrue(new HttpHelper().downloadFile(target, base + "echo"));
		try {
			new HttpHelper().downloadFile(target, base + "nothing-here");
			fail("a missing file must not download");
		} catch (FileNotFoundException expected) {
			// as wanted
		}
	}
}
