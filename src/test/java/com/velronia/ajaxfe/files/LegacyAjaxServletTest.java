package com.velronia.ajaxfe.files;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

public class LegacyAjaxServletTest {

	@Test
	public void greetAnswersOverGwtRpc() throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(System.getProperty("java.io.tmpdir"));
		tomcat.setPort(0);
		tomcat.getConnector();
		Context context = tomcat.addContext("", null);
		Tomcat.addServlet(context, "greet", new LegacyAjaxServlet());
		context.addServletMappingDecoded("/app/greet", "greet");
		tomcat.start();
		try {
			String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/app/";
			String payload = "7|0|6|" + base + "|ABC|com.velronia.ajaxfe.client.GreetingService|greet|java.lang.String/2004016611|World|1|2|3|4|1|5|6|";
			HttpURLConnection c = (HttpURLConnection) new URL(base + "greet").openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
			c.setRequestProperty("X-GWT-Permutation", "ABC");
			try (OutputStream out = c.getOutputStream()) {
				out.write(payload.getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(200, c.getResponseCode());
			try (InputStream in = c.getInputStream()) {
				// The greeting is a hidden (empty) string.
				assertEquals("//OK[1,[\"\"],0,7]", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
