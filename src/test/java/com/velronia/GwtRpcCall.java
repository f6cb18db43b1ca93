package com.velronia;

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

import javax.servlet.http.HttpServlet;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * Posts one GWT-RPC call to a servlet that an embedded Tomcat serves on a free loopback port, as the
 * module's client does, and keeps the answer and what the container logged.
 */
public final class GwtRpcCall {

	public final int status;
	public final String body;
	public final List<Throwable> logged = new CopyOnWriteArrayList<Throwable>();

	private GwtRpcCall(HttpServlet servlet, String module, String path, String service, String method) throws Exception {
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
		Tomcat.addServlet(context, "rpc", servlet);
		context.addServletMappingDecoded("/" + module + "/" + path, "rpc");
		tomcat.start();
		try {
			String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/" + module + "/";
			String payload = "7|0|4|" + base + "|ABC|" + service + "|" + method + "|1|2|3|4|0|";
			HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
			c.setRequestProperty("X-GWT-Permutation", "ABC");
			try (OutputStream out = c.getOutputStream()) {
				out.write(payload.getBytes(StandardCharsets.UTF_8));
			}
			status = c.getResponseCode();
			try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			Logger.getLogger("").removeHandler(handler);
			tomcat.stop();
			tomcat.destroy();
		}
	}

	public static GwtRpcCall post(HttpServlet servlet, String module, String path, String service, String method)
			throws Exception {
		return new GwtRpcCall(servlet, module, path, service, method);
	}

	/** True when the call stopped at System.getProperty with an empty (hidden) name. */
	public boolean stoppedAtEmptyKey() {
		for (Throwable t : logged) {
			if (t instanceof IllegalArgumentException && "key can't be empty".equals(t.getMessage())) {
				return true;
			}
		}
		return false;
	}
}
