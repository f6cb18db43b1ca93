/*
 * Extends the embedded Tomcat starter so web applications can be deployed with a chosen default
 * web.xml. Set the path with setWebXmlPath before calling deployContext. Each call builds a
 * StandardContext, points a ContextConfig at either that file or Tomcat's built-in defaults, and
 * attaches the context to a host.
 */
package com.velronia.embedded;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.Host;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;

public class EmbeddedTomcat extends Tomcat {

	private String webXmlPath = null;

	/**
	 * Creates and registers a context, using the configured default web.xml
	 * when that file exists and Tomcat's built-in defaults otherwise.
	 */
	public Context deployContext ( Host parent, String contextPath, String name, String docBase) {
		StandardContext ctx = new StandardContext();
		ctx.setName( name);
		ctx.setPath( contextPath);
		ctx.setDocBase( docBase);

		boolean customXMLExists = false;
		// webXmlPath must be set before this call. A path to a missing file falls back to the
		// defaults listener.
		File f = new File( webXmlPath);
		if ( !f.exists()) {
			ctx.addLifecycleListener(new Tomcat.DefaultWebXmlListener());
		} else {
			customXMLExists = true;
		}

		ctx.setConfigFile(getWebappConfigFile(docBase, contextPath));
		ContextConfig ctxCfg = new ContextConfig();
		ctx.addLifecycleListener(ctxCfg);
		if ( customXMLExists) {
			ctxCfg.setDefaultWebXml( webXmlPath);
		} else {
			// Without a custom file, ContextConfig loads no default web.xml, because the
			// DefaultWebXmlListener added above supplies those defaults in code.
			ctxCfg.setDefaultWebXml(noDefaultWebXmlPath());
		}

		// A null parent attaches the context to this Tomcat's default host.
		if ( parent == null) {
			getHost().addChild(ctx);
		} else {
			parent.addChild(ctx);
		}

		return ctx;
	}

	public String getWebXmlPath() {
		return webXmlPath;
	}

	public void setWebXmlPath(String webXmlPath) {
		this.webXmlPath = webXmlPath;
	}

} // class EmbeddedTomcat
