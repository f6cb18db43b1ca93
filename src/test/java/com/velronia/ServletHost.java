package com.velronia;

import java.io.File;

import javax.servlet.http.HttpServlet;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;

/**
 * An embedded Tomcat that serves servlets, as the web application maps them, on a free loopback port.
 */
public final class ServletHost {

	private final Tomcat tomcat = new Tomcat();
	private final Context context;

	/** Tomcat keeps its work files in baseDir, which is also the web application's folder. */
	public ServletHost(File baseDir) {
		tomcat.setBaseDir(baseDir.getPath());
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		context = tomcat.addContext("", baseDir.getAbsolutePath());
	}

	public ServletHost serve(String pattern, HttpServlet servlet) {
		String name = "s" + context.findChildren().length;
		Tomcat.addServlet(context, name, servlet);
		context.addServletMappingDecoded(pattern, name);
		return this;
	}

	/** Starts the server; returns its address, as http://127.0.0.1:port */
	public String start() throws LifecycleException {
		tomcat.start();
		return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
	}

	public void stop() throws LifecycleException {
		tomcat.stop();
		tomcat.destroy();
	}
}
