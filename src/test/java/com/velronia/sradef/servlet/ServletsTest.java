package com.velronia.sradef.servlet;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(folder.getRoot().getPath());
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context context = tomcat.addContext("", folder.getRoot().getAbsolutePath());
		for (int i = 0; i < servlets.length; i++) {
			Tomcat.addServlet(context, "s" + i, servlets[i]);
			context.addServletMappingDecoded("/s" + i + "/*", "s" + i);
		}
		tomcat.start();
		try {
			int port = tomcat.getConnector().getLocalPort();
			for (int i = 0; i < servlets.length; i++) {
				HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/s" + i + "/page").openConnection();
				assertEquals(servlets[i].getClass().getSimpleName(), 500, connection.getResponseCode());
				connection.disconnect();
			}
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
