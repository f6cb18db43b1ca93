package com.velronia;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;

/**
 * Posts one GWT-RPC call to a servlet that an embedded Tomcat serves on a free loopback port, as the
 * module's client does, and keeps the answer and what the container logged.
 */
public final class GwtRpcCall {

	public final int status;
	public final String body;
	public final List<Throwable> logged = new CopyOnWriteArrayList<Throwable>();

	private GwtRpcCall(HttpServlet servlet, String module, String path, String service, String method, String... args)
			throws Exception {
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
		ServletHost host = new ServletHost(new File(System.getProperty("java.io.tmpdir"))).serve("/" + module + "/" + path, servlet);
		String base = host.start() + "/" + module + "/";
		try {
			// the string table (module base, policy, service, method, the String type, the arguments), then the call
			List<String> table = new ArrayList<String>(Arrays.asList(base, "ABC", service, method));
			StringBuilder call = new StringBuilder("1|2|3|4|" + args.length + "|");
			for (String arg : args) {
				if (table.size() == 4) {
					table.add("java.lang.String/2004016611");
				}
				table.add(arg);
				call.append("5|").append(table.size()).append('|');
			}
			String payload = "7|0|" + table.size() + "|" + String.join("|", table) + "|" + call;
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
			host.stop();
		}
	}

	/** Calls the method with the given String arguments (none for a method without parameters). */
	public static GwtRpcCall post(HttpServlet servlet, String module, String path, String service, String method,
			String... args) throws Exception {
		return new GwtRpcCall(servlet, module, path, service, method, args);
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
