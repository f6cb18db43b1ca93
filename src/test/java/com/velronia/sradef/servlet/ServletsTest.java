package com.velronia.sradef.servlet;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velronia.ServletHost;

public class ServletsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every servlet of the web application logs (or forwards through a class that logs) before it
	 * answers; the loggers read their settings from system properties whose hidden names are empty,
	 * so a request ends in an internal error.
	 */
	@Test(timeout = 60000)
	public void everyServletAnswersAnInternalErrorAtTheEmptyLoggerPropertyName() throws Exception {
		HttpServlet[] servlets = { new PathForwardServlet(), new MarkerServlet(), new AlternateMarkerServlet(),
				new DefaultForwardServlet(), new SecureDispatchServlet(), new BaseServlet(), new AttributeServletB(),
				new AttributeServletD(), new AttributeServletM(), new SessionServlet() };
		ServletHost host = new ServletHost(folder.getRoot());
		for (int i = 0; i < servlets.length; i++) {
			host.serve("/s" + i + "/*", servlets[i]);
		}
		String base = host.start();
		try {
			for (int i = 0; i < servlets.length; i++) {
				HttpURLConnection connection = (HttpURLConnection) new URL(base + "/s" + i + "/page").openConnection();
				assertEquals(servlets[i].getClass().getSimpleName(), 500, connection.getResponseCode());
				connection.disconnect();
			}
		} finally {
			host.stop();
		}
	}
}
