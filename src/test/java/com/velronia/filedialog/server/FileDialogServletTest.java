package com.velronia.filedialog.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

public class FileDialogServletTest {

	@Test
	public void rootsCallStopsAtTheHiddenPropertyName() throws Exception {
		final List<Throwable> logged = new CopyOnWriteArrayList<Throwable>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				if (record.getThrown() != null) {
					logged.add(record.getThrown());
				}
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger.getLogger("").addHandler(handler);
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(System.getProperty("java.io.tmpdir"));
		tomcat.setPort(0);
		tomcat.getConnector();
		Context context = tomcat.addContext("", null);
		Tomcat.addServlet(context, "rpc", new FileDialogServlet());
		context.addServletMappingDecoded("/filedialog/openfiledlg", "rpc");
		tomcat.start();
		try {
			String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/filedialog/";
			String payload = "7|0|4|" + base + "|ABC|com.velronia.filedialog.client.FileDialogService|listRoots|1|2|3|4|0|";
			HttpURLConnection c = (HttpURLConnection) new URL(base + "openfiledlg").openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
			c.setRequestProperty("X-GWT-Permutation", "ABC");
			try (OutputStream out = c.getOutputStream()) {
				out.write(payload.getBytes(StandardCharsets.UTF_8));
			}
			// Looking up the serialization policy reads System.getProperty(<hidden name>, ""): with the
			// name empty that throws, and the servlet answers with GWT's generic failure.
			assertEquals(500, c.getResponseCode());
			try (InputStream in = c.getErrorStream()) {
				assertEquals("The call failed on the server; see server log for details",
						new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			boolean emptyKey = false;
			for (Throwable t : logged) {
				emptyKey |= t instanceof IllegalArgumentException && "key can't be empty".equals(t.getMessage());
			}
			assertTrue(logged.toString(), emptyKey);
		} finally {
			Logger.getLogger("").removeHandler(handler);
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
