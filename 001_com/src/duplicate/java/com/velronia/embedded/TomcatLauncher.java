/*
 * Starts and stops an embedded Tomcat server for one web application, driven by a ServerSettings
 * object and by JVM system properties. startServer builds everything in order. It picks a base
 * directory, probes ports and adds up to three connectors through configureConnector and
 * createConnector. It then creates a root web app context with security constraints, error pages,
 * jar-scan options, an optional filter, valves and the error report valve, and finally starts
 * Tomcat. Chosen ports and keystore details are written back into system properties, and the
 * context and this launcher are published through ContextRegistry before start.
 */
package com.velronia.embedded;

import com.velronia.shared.util.FileUtils;
import com.velronia.core.log.Logger2;
import com.velronia.zip.ZipStreams;
import com.velronia.shared.error.AppException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.HttpConstraintElement;
import javax.servlet.HttpMethodConstraintElement;
import javax.servlet.ServletSecurityElement;
import javax.servlet.annotation.ServletSecurity;

import org.apache.catalina.Context;
import org.apache.catalina.Host;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Valve;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.valves.AccessLogValve;
import org.apache.tomcat.JarScanner;
import org.apache.tomcat.util.descriptor.web.ErrorPage;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.apache.tomcat.util.scan.StandardJarScanner;

import unnamed.StringDecoder;

/**
 * TomcatLauncher configures and starts an embedded Tomcat server with its
 * HTTP and HTTPS connectors.
 */

public class TomcatLauncher {
	/**
	 * Settings given at construction. They supply the base port, the filter, the keystore links,
	 * the keystore directory (getHost), the secure flag, the timeout value and a valve class name
	 * (getContextPath).
	 */
	private ServerSettings config;
	/**
	 * Created anew by every startServer call and null before that, so stop and awaitServer require
	 * startServer to have run first.
	 */
	private EmbeddedTomcat tomcat = null;
	/**
	 * Set through setBaseDir and read by startServer to resolve the webapp folder and default
	 * web.xml. When it is null, new File(null, child) resolves the child against the working
	 * directory.
	 */
	private String baseDir = null;

	/**
	 * Stops the server and then destroys it. A LifecycleException from either step is rethrown as
	 * an AppException with the same message and cause.
	 */
	public void stop() throws AppException {
		try {
			tomcat.stop();
			tomcat.destroy();
		} catch (LifecycleException e) {
			throw new AppException(e.getMessage(), e);
		}
	}

	/**
	 * A port counts as in use only if a TCP connect succeeds within 500 ms. Any IOException, such
	 * as refused, timed out or unresolvable, is reported as free. A null or blank address probes
	 * the local host's own address rather than loopback.
	 */
	private boolean isPortInUse(String p_address, int p_port) {
		try {
			InetSocketAddress address;
			Socket socket = new Socket();

			if (p_address == null || p_address.trim().length() == 0) {
				address = new InetSocketAddress(InetAddress.getLocalHost(), p_port);
			} else {
				address = new InetSocketAddress(p_address, p_port);
			}
			socket.connect(address, 500);
			socket.close();
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Builds a connector with a fixed protocol on the given port and adds it to the service; a
	 * construction failure is logged at level 40000.
	 */
	private void addConnector2(int p_port) {
		Connector p = null;

		try {
			p = new Connector(StringDecoder.decode(""));
		} catch (Exception p_ex) {
			Logger2.log(40000, this, p_ex.getMessage());
		}
		p.setPort(p_port);

		tomcat.getService().addConnector(p);
	}

	/**
	 * Returns the first port that nothing answers on, starting at the configured port and trying
	 * at most 20 consecutive ports. For example, config port 8080 with 8080 and 8081 busy returns
	 * 8082. A negative config port, or 20 busy ports in a row, yields 0.
	 */
	protected int findAvailablePort() {
		int port = config.getPort();
		if (port < 0) {
			return 0;
		}

		for (int i = 0; i < 20; i++) {
			if (isPortInUse(null, port) == false) {
				return port;
			}
			// Each busy port is logged together with the next port about to be tried.
			Logger2.log(30000, this, StringDecoder.decode("") + port + StringDecoder.decode("") + (port + 1));
			port++;
		}
		return 0;
	}

	/**
	 * Simply calls the await method on the embedded server so that the main
	 * thread never exits
	 */
	public void awaitServer() {
		// Blocks the calling thread inside Tomcat's Server.await until that call returns.
		tomcat.getServer().await();
	}

	/**
	 * Ports at or below zero mean "no connector of that kind"; the HTTP check is stricter, so port
	 * 1 also counts as none. Each connector that is absent or refused sets one bit in status: 0x1
	 * for HTTP, 0x2 for HTTPS and 0x4 for client-auth. Example: HTTP 8080 succeeds while the other
	 * two ports are 0, giving 0x2 | 0x4 = 6, and startup continues. Only 7, meaning no connector
	 * at all, aborts with an AppException.
	 */
	@SuppressWarnings("deprecation")
	public void startServer(String p_address, int p_httpPort, int p_httpsPort, int p_httpsClientAuthPort) throws AppException {

		tomcat = new EmbeddedTomcat();

		// Sets the home of the server so that webapps will be found...
		{
			// This local shadows the field. Only the system property value reaches
			// tomcat.setBaseDir; the webapp folder and web.xml paths below use the field set by
			// setBaseDir.
			String baseDir = null;
			if ((baseDir = System.getProperty(StringDecoder.decode(""))) != null) {
				if ((new File(baseDir)).exists()) {
					tomcat.setBaseDir(baseDir);
				} else {
					Logger2.log(40000, this, StringDecoder.decode("") + baseDir);
				}
			}
		}

		// Addresses potential bind exception during startup...
		if (findAvailablePort() > 0) {
			// The default connector gets the first free port found from the configured port, and
			// one connector property is then set on it.
			tomcat.setPort(findAvailablePort());
			tomcat.getConnector().setProperty(StringDecoder.decode(""), "");
		}

		int status = 0x0;

		// If the recommended HTTP port is <= 0, then this may be a re-start
		// attempt.
		//
		if (p_httpPort <= 0 && p_httpsPort <= 0 && p_httpsClientAuthPort <= 0) {
			// With all three ports non-positive, a random free port becomes the HTTP port and is
			// stored in a system property. If 200 random probes all hit busy ports, -1 is used, so
			// every bit gets set and startup fails with status 7.
			int port = findRandomFreePort();
			if (port == -1) {
				Logger2.log(40000, this, StringDecoder.decode(""));
			} else {
				Logger2.log(20000, this, StringDecoder.decode("") + port);
			}
			System.setProperty(StringDecoder.decode(""), "" + port);
			p_httpPort = port;
		}

		// Continue setting up HTTP connector...
		//
		if (p_httpPort > 1) {
			// configureConnector returns false only when the port already answers, so only that
			// case sets the HTTP bit here.
			if (configureConnector(p_address, p_httpPort, false) == false) {
				status |= 0x1;
			} else {
				// Binding HTTP on port 80 additionally sets a fixed system property.
				if (p_httpPort == 80) {
					System.setProperty("", StringDecoder.decode(""));
				}
				System.setProperty(StringDecoder.decode(""), "" + p_httpPort);
			}
		} else {
			status |= 0x1;
		}

		// Continue setting up HTTPS connector...
		//
		if (p_httpsPort > 0) {
			// On success the HTTPS port is recorded in its own system property; the port-80 test
			// here reads the HTTP port.
			if (configureConnector(p_address, p_httpsPort, false) == false) {
				status |= 0x2;
			} else {
				if (p_httpPort == 80) {
					System.setProperty("", StringDecoder.decode(""));
				}
				System.setProperty(StringDecoder.decode(""), "" + p_httpsPort);
			}
		} else {
			status |= 0x2;
		}

		// Continue setting up HTTPS with auth connector...
		//
		if (p_httpsClientAuthPort > 0) {
			// Only this connector passes true, which makes createConnector apply keystore and TLS
			// settings when links exist.
			if (configureConnector(p_address, p_httpsClientAuthPort, true) == false) {
				status |= 0x4;
			} else {
				System.setProperty(StringDecoder.decode(""), "" + p_httpsClientAuthPort);
			}
		} else {
			status |= 0x4;
		}

		if (status == 7) {
			Logger2.log(30000, this, StringDecoder.decode(""));
			throw new AppException(StringDecoder.decode(""));
		}

		// Webapp folder resolved under the baseDir field.
		File webAppDirBase = new File(baseDir, StringDecoder.decode(""));

		// A default context is added to the server, which uses external
		// files in the web application folder.
		//

		try {
			// *** Context ***
			Context ctx;

			{
				// The default web.xml is resolved under the same base directory and must be set
				// before addWebapp creates the context.
				File file = new File(baseDir, StringDecoder.decode(""));
				tomcat.setDefaultWebXmlPath(file.getAbsolutePath());
			}

			try {
				// The empty path creates the root context. On failure the error is logged and
				// startServer returns normally without starting Tomcat or throwing.
				ctx = tomcat.addWebapp("", webAppDirBase.getAbsolutePath());
			} catch (Exception p_ex) {
				Logger2.log(40000, this, 
						StringDecoder.decode("") +
						webAppDirBase.getAbsolutePath() +
						StringDecoder.decode("") + p_ex.getClass().getName() + StringDecoder.decode("") + 
						p_ex.getMessage() );
				return;
			}
			
			// Set the parent class loader when one is available
			if (ClassLoaderHolder.getInstance().getClassLoader() != null) {
				// Lets webapp classes resolve through the class loader held by ClassLoaderHolder.
				ctx.setParentClassLoader(ClassLoaderHolder.getInstance().getClassLoader());
				Logger2.log(20000, this, StringDecoder.decode(""));
			}

			if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
				// Turns off the HttpOnly flag on session cookies when the property matches.
				ctx.setUseHttpOnly(false);
			}

			// Integer.parseInt throws an unchecked NumberFormatException on a non-numeric value;
			// the LifecycleException handler does not catch it, so it escapes startServer. Tomcat
			// reads the value in minutes, and values of zero or below leave the context default.
			int timeout = Integer.parseInt( System.getProperty( StringDecoder.decode(""), StringDecoder.decode("") ) );
			
            if (timeout > 0)
            {
            	ctx.setSessionTimeout(timeout);
            	Logger2.log(20000, this, StringDecoder.decode("") + ctx.getSessionTimeout() + StringDecoder.decode("") );
            }

			// *** Security Constraints ***
        	boolean denyMethods = System.getProperty(StringDecoder.decode(""), "").equals("");
        	// Permit mode overrides deny mode, so the deny list applies only when the deny
        	// property matches and the permit property does not.
        	boolean permitMethods = System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""));
        	if (permitMethods) {
        		denyMethods = false;
        	}
        	
			if (denyMethods) {				
				// Denies three HTTP methods. createConstraints turns the element into
				// SecurityConstraint objects for the given URL pattern, and each one is added to
				// the context.
				Collection<HttpMethodConstraintElement> list = new ArrayList<HttpMethodConstraintElement>();
				// Deny a fixed set of HTTP methods
				list.add(new HttpMethodConstraintElement(StringDecoder.decode(""), new HttpConstraintElement(ServletSecurity.EmptyRoleSemantic.DENY)));
				list.add(new HttpMethodConstraintElement(StringDecoder.decode(""), new HttpConstraintElement(ServletSecurity.EmptyRoleSemantic.DENY)));
				list.add(new HttpMethodConstraintElement(StringDecoder.decode(""), new HttpConstraintElement(ServletSecurity.EmptyRoleSemantic.DENY)));
				ServletSecurityElement element = new ServletSecurityElement(list); 
				SecurityConstraint[] securities = SecurityConstraint.createConstraints(element, "");
				// The index advances inside the body, so every element is added exactly once.
				for (int i=0; i<securities.length;) {
					ctx.addConstraint(securities[i++]);
				}
			}

			// *** HttpMethodConstraintElements ***	
        	if (permitMethods) {
        		// Permits seven HTTP method entries through the same createConstraints path as the
        		// deny list.
        		Collection<HttpMethodConstraintElement> list = new ArrayList<HttpMethodConstraintElement>();
        		// Permit a fixed set of HTTP methods
				list.add(new HttpMethodConstraintElement("", new HttpConstraintElement(ServletSecurity.EmptyRoleSemantic.PERMIT)));
				list.add(new HttpMethodConstraintElement("", new HttpConstraintElement(ServletSecurity.EmptyRoleSemantic.PERMIT)));
				list.add(new HttpMethodConstraintElement("", new HttpConstraintElement(ServletSecurity.EmptyRoleSemantic.PERMIT)));
				list.add(new HttpMethodConstraintElement("", new HttpConstraintElement(ServletSecurity.EmptyRoleSemantic.PERMIT)));
				list.add(new HttpMethodConstraintElement("", new HttpConstraintElement(ServletSecurity.EmptyRoleSemantic.PERMIT)));
				list.add(new HttpMethodConstraintElement("", new HttpConstraintElement(ServletSecurity.EmptyRoleSemantic.PERMIT)));
				list.add(new HttpMethodConstraintElement("", new HttpConstraintElement(ServletSecurity.EmptyRoleSemantic.PERMIT)));
				ServletSecurityElement element = new ServletSecurityElement(list); 
				SecurityConstraint[] securities = SecurityConstraint.createConstraints(element, "");
				for (int i=0; i<securities.length;) {
					ctx.addConstraint(securities[i++]);
				}			
        	}
			
			// *** Error Page Handlers ***
			{
				// The 404 page location comes from a system property with a default; the 500 and
				// 403 locations are fixed.
				ErrorPage errorPage404 = new ErrorPage();
				errorPage404.setErrorCode(404);
				errorPage404.setLocation(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
				ctx.addErrorPage(errorPage404);

				ErrorPage errorPage500 = new ErrorPage();
				errorPage500.setErrorCode(500);
				errorPage500.setLocation(StringDecoder.decode(""));
				ctx.addErrorPage(errorPage500);

				ErrorPage errorPage403 = new ErrorPage();
				errorPage403.setErrorCode(403);
				errorPage403.setLocation(StringDecoder.decode(""));
				ctx.addErrorPage(errorPage403);
			}

			// *** JAR Scanner ***
			// Optionally turns off JAR scanning.
			{
				// Scanning is switched off only when the property matches and the scanner is a
				// StandardJarScanner; other scanner types are left as they are.
				JarScanner jarScanner = ctx.getJarScanner();
				if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""))
						.equalsIgnoreCase(StringDecoder.decode(""))) {
					if (jarScanner instanceof StandardJarScanner) {
						StandardJarScanner scanner = (StandardJarScanner) jarScanner;
						scanner.setScanAllDirectories(false);
						scanner.setScanAllFiles(false);
						scanner.setScanBootstrapClassPath(false);
						scanner.setScanClassPath(false);
					}
				}
			}

			// *** Filter ***
			if (ctx instanceof StandardContext
					&& System.getProperty(StringDecoder.decode(""), "").equalsIgnoreCase(StringDecoder.decode(""))) {
				// The filter is installed only on a StandardContext and only when the property
				// matches. A null filter in the settings just prints a message.
				StandardContext context = (StandardContext) ctx;

				Filter adapter = config.getFilter();
				FilterDef filterDef = new FilterDef();
				System.out.println(StringDecoder.decode(""));
				if (adapter != null) {
					filterDef.setFilter(adapter);
					filterDef.setDescription(StringDecoder.decode(""));
					filterDef.setDisplayName(StringDecoder.decode(""));
					filterDef.setFilterName(StringDecoder.decode(""));
					// The filter's class name is taken from the live instance, because setFilter
					// supplies the object itself.
					filterDef.setFilterClass(adapter.getClass().getName());
					filterDef.addInitParameter(StringDecoder.decode(""), StringDecoder.decode(""));
					context.addFilterDef(filterDef);

					FilterMap filterMap = new FilterMap();
					// The map is tied to the definition by filter name, so this name must equal
					// the one set on filterDef.
					filterMap.setFilterName(StringDecoder.decode(""));
					filterMap.addURLPattern(StringDecoder.decode(""));
					System.out.println(StringDecoder.decode(""));
					context.addFilterMap(filterMap);
				} else {
					System.out.println(StringDecoder.decode(""));
				}
			}
			// *** End Filter ***

			ctx.setName(StringDecoder.decode(""));
			 
			ctx.setRequestCharacterEncoding( System.getProperty( StringDecoder.decode(""), ""));
			
			// The context and launcher are published before tomcat.start, so code reached from the
			// registry during startup can already find them.
			ContextRegistry.getInstance().setContext(ctx);
			ContextRegistry.getInstance().setHandler(this);

			if (config.isSecure()) {
				// Secure settings add one more bare connector through addConnector2.
				addConnector2(config.getTimeout());
			}

			// Optional access log valve
			if (System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
				// The access log directory comes from a property with a default and is created if
				// it does not exist.
				String logDir = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
				File logDirFile = new File(logDir);
				if (!logDirFile.exists()) {
					logDirFile.mkdirs();
				}
				AccessLogValve accessLogValve = new AccessLogValve();

				accessLogValve.setDirectory(logDirFile.getAbsolutePath());
				accessLogValve.setPattern(System.getProperty(StringDecoder.decode(""),
						StringDecoder.decode("")));
				// With renameOnRotate the active file carries no date and is renamed when it
				// rotates.
				accessLogValve.setRenameOnRotate(true);
				accessLogValve.setSuffix(StringDecoder.decode(""));
				accessLogValve.setPrefix(StringDecoder.decode(""));

				// An engine-level valve sees requests for every host and context.
				tomcat.getEngine().getPipeline().addValve(accessLogValve);
			}

			if (config.getContextPath() != null && config.getContextPath().length() > 0) {
				try {
					// The context path setting is used as a Valve class name and instantiated with
					// its no-arg constructor. Any failure, including a class that is not a Valve,
					// is logged and startup continues.
					Class<?> class1 = Class.forName(config.getContextPath());
					Valve v = (Valve) class1.newInstance();
					tomcat.getEngine().getPipeline().addValve(v);
				} catch (Exception p_ex) {
					Logger2.log(40000, this, p_ex.getMessage(), p_ex);
				}
			}

			// Install the custom error report valve
			Host host = tomcat.getHost();

			if (host != null && host instanceof StandardHost) {
				StandardHost host2 = (StandardHost) host;
				// Replaces the host's error report valve with ErrorReportHandler, so error pages
				// Tomcat renders itself use that class.
				host2.setErrorReportValveClass(com.velronia.embedded.ErrorReportHandler.class.getName());
			}

			// Any LifecycleException during start is rethrown as AppException by the outer catch.
			tomcat.start();

			// The final property is set only when a client-auth port was requested.
			if (p_httpsClientAuthPort <= 0) {
				return;
			}
			System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		} catch (LifecycleException p_ex) {
			throw new AppException(p_ex.getMessage(), p_ex);
		}

	}

	/**
	 * Returns false only when the port already answers. A missing keystore file is logged and no
	 * connector is added, yet the method still returns true, so that case sets no status bit.
	 */
	private boolean configureConnector(String p_address, int p_port, boolean p_clientAuth) {
		if (isPortInUse(p_address, p_port)) {
			Logger2.log(40000, this, StringDecoder.decode("") + p_port + StringDecoder.decode(""));
			return false;
		}

		Connector p = null;
		List<MessageBundle> links = config.getLinks();
		// A plain connector is used when there are no links or client auth is not requested.
		// Requesting client auth without links adds a plain connector and logs a warning.
		if (links == null || links.size() == 0 || p_clientAuth == false) {
			p = createConnector(p_address, p_port, false, null, null, null);
			tomcat.getService().addConnector(p);
			if (p_clientAuth) {
				Logger2.log(30000, this, StringDecoder.decode(""));
			}
		} else {
			// The first link names the default keystore file, resolved relative to the settings'
			// host directory.
			File file = new File(config.getHost(), links.get(0).getBody());
			if ( file.exists() == false) {
				Logger2.log(40000, this, StringDecoder.decode("")  + file 	 + StringDecoder.decode(""));
			} else {
				p = createConnector(p_address, p_port, p_clientAuth, file, links.get(0), links);
				tomcat.getService().addConnector(p);
			}
		}

		return true;
	}

	/**
	 * ServerSettings reference is required for 'link' information i.e. multiple
	 * keystores and passwords
	 */
	public TomcatLauncher(ServerSettings p_config) {
		config = p_config;
	}

	/**
	 * For client auth, the default bundle supplies the keystore file, password (label), type
	 * (title) and one extra property (footer). The list entries from index 1 onward become extra
	 * SSL host configs.
	 */
	private Connector createConnector(String p_address, int p_port, boolean p_clientAuth, File p_keystoreFile, MessageBundle p_defaultBundle,
			List<MessageBundle> linkBundles) {
		Connector connector = new Connector(StringDecoder.decode(""));
		InetAddress address = null;

		try {
			// Retrieve the host name...
			address = InetAddress.getLocalHost();
		} catch (UnknownHostException nex) {
			Logger2.log(40000, this, StringDecoder.decode("") + nex.getMessage());
		}
		if (address != null) {
			// The bind address property is set only when p_address passes FileUtils.isValid;
			// otherwise the connector keeps its default.
			if (p_address != null && FileUtils.isValid(p_address)) {
				connector.setProperty(StringDecoder.decode(""), p_address);
			} else {
				String localAddress = "" + address;
			}
		}

		connector.setPort(p_port);
		// 10 * 1024 * 1024 = 10485760 bytes is the largest accepted POST body.
		connector.setMaxPostSize(10 * 1024 * 1024); // 10 MB
		connector.setSecure(p_clientAuth);
		// Disables reverse DNS lookups for request.getRemoteHost.
		connector.setEnableLookups(false);
		connector.setProperty(StringDecoder.decode(""), System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));

		// The connection limit property is copied only when its system property is set.
		if (System.getProperty(StringDecoder.decode("")) != null) {
			int conn = FileUtils.toInt(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")), 200);
			connector.setProperty(StringDecoder.decode(""), conn + "");
		}

		if (p_clientAuth) {
			// The default provider depends on whether ZipStreams reports an alternate runtime; a
			// system property can override it.
			String alternateProvider = System.getProperty("", ZipStreams.isAlternateRuntime() ? StringDecoder.decode("") : StringDecoder.decode(""));
			String keystorePassword = p_defaultBundle.getLabel();
			String keystoreType = p_defaultBundle.getTitle();

			connector.setProperty(StringDecoder.decode(""), "TLS");

			// The provider property is set only when the value differs from the one fixed name.
			if (alternateProvider.equals(StringDecoder.decode("")) == false) {
				connector.setProperty(StringDecoder.decode(""), alternateProvider);
			}

			connector.setProperty(StringDecoder.decode(""), p_keystoreFile.getAbsolutePath());
			connector.setProperty(StringDecoder.decode(""), keystorePassword);
			connector.setProperty(StringDecoder.decode(""), keystoreType);
			connector.setProperty(StringDecoder.decode(""), "");
			connector.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));

			Logger2.log(20000, this, StringDecoder.decode("") + alternateProvider);

			// The keystore path, password and type are copied into system properties only when
			// unset, so values supplied at launch win. The password is never logged.
			if (System.getProperty(StringDecoder.decode("")) == null && p_keystoreFile != null) {
				System.setProperty(StringDecoder.decode(""), p_keystoreFile.getPath());
				Logger2.log(20000, this, StringDecoder.decode("") + p_keystoreFile.getPath());
			} else {
				Logger2.log(10000, this, StringDecoder.decode("") + System.getProperty(StringDecoder.decode("")) );
			}

			if (System.getProperty(StringDecoder.decode("")) == null) {
				System.setProperty(StringDecoder.decode(""), keystorePassword);
			} else {
				// The existing value holds a password, so it is not written to the log
				Logger2.log(10000, this, StringDecoder.decode(""));
			}
			if( System.getProperty(StringDecoder.decode("")) == null) {
				System.setProperty(StringDecoder.decode(""), keystoreType);
				Logger2.log(20000, this, StringDecoder.decode("") + keystoreType);
			} else {
				Logger2.log(10000, this, StringDecoder.decode("") + System.getProperty(StringDecoder.decode("")));
			}

			String footer = p_defaultBundle.getFooter();
			// A null footer is treated like an empty one and replaced by a default. A footer equal
			// to the sentinel value leaves the property unset.
			if (footer == null) {
				footer = "";
			}
			if (footer.length() == 0) {
				footer = StringDecoder.decode("");
				footer = StringDecoder.decode("");
				footer = StringDecoder.decode("");
			}
			if (!footer.equalsIgnoreCase(StringDecoder.decode(""))) {
				connector.setProperty(StringDecoder.decode(""), footer);
			}

			String h = System.getProperty(StringDecoder.decode(""), "");
			if (h.length() > 0) {
				connector.setProperty(StringDecoder.decode(""), h);
			}

			connector.setScheme(StringDecoder.decode(""));
			if (linkBundles != null) {
				// Index 0 is the default keystore already applied above, so extra host configs
				// start at 1. Each gets one RSA certificate from its bundle's file, password and
				// type.
				for (int i = 1; i < linkBundles.size(); i++) {
					MessageBundle bundle = linkBundles.get(i);
					SSLHostConfig hostConfig = new SSLHostConfig();
					SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(hostConfig, SSLHostConfigCertificate.Type.RSA);
					certificate.setCertificateKeystoreFile(bundle.getBody());
					certificate.setCertificateKeystorePassword(bundle.getLabel());
					certificate.setCertificateKeystoreType(bundle.getTitle());
					// A null subtitle leaves the host config's default host name in place.
					if (bundle.getSubtitle() != null) {
						hostConfig.setHostName(bundle.getSubtitle());
					}
					hostConfig.addCertificate(certificate);
					connector.addSslHostConfig(hostConfig);
				}
			}
		} // End if clientAuth

		// Two optional connector properties are copied from system properties only when set, for
		// every connector kind.
		if (System.getProperty(StringDecoder.decode("")) != null) {
			connector.setProperty(StringDecoder.decode(""), System.getProperty(StringDecoder.decode("")));
		}

		if (System.getProperty(StringDecoder.decode("")) != null) {
			connector.setProperty(StringDecoder.decode(""), System.getProperty(StringDecoder.decode("")));
		}

		return connector;
	}

	/**
	 * Must be called before startServer for the webapp and web.xml paths to use it.
	 */
	public void setBaseDir(String dir) {
		baseDir = dir;
	}

	/**
	 * Tries up to 200 random ports from FileUtils.randomInt(1024, 40000) and returns the first one
	 * that nothing answers on, or -1 if all are busy.
	 */
	protected int findRandomFreePort() {
		int port = FileUtils.randomInt(1024, 40000);
		int i = 0;
		while (i < 200) {
			if (isPortInUse(null, port) == false) {
				return port;
			}
			i++;
			port = FileUtils.randomInt(1024, 40000);
		}
		return -1;
	}
}
