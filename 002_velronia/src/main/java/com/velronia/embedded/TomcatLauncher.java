package com.velronia.embedded;

import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.perflog.PerfLog;
import com.velronia.core.exceptions.ErrorCodeException;

import unnamed.StringDecoder;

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

/**
 * Configures embedded Tomcat and starts it.
 */
public class TomcatLauncher {

	private ServerConfig config = null;
	private EmbeddedTomcat tomcat = null;
	private String webRoot = null;
	
	public void stop() throws ErrorCodeException {
		try {
			tomcat.stop();
			tomcat.destroy();
		} catch (LifecycleException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
	}

	public void start(String bind, int httpsPort, int httpPort, int ajpPort) throws ErrorCodeException {

		tomcat = new EmbeddedTomcat();

		// Set the base directory for Tomcat
		String p = System.getProperty( StringDecoder.decode(""));
		if (p != null) {
			if (new File(p).exists()) {
				tomcat.setBaseDir(p);
			}
			else 	
				PerfLog.logAt( 40000, this, StringDecoder.decode("") + p);
		}
		
		// If an explicit port is supplied, use that port.  It may fail but we'll still
		// use it as that's what the user told us to do
		if (findPort() > 0) {
			tomcat.setPort( findPort());
			tomcat.getConnector().setProperty(StringDecoder.decode(""), "");
		}

		// If the user has not specified any of the ports, let us choose an available port for the user.  
		if (httpsPort <= 0 && httpPort <= 0 && ajpPort <= 0) {
			httpsPort = findFreePort();
			if (httpsPort == -1) {
				PerfLog.logAt( 40000, this, StringDecoder.decode(""));
			}
			else {
				PerfLog.logAt( 20000, this, StringDecoder.decode("") + httpsPort);
			}
			System.setProperty( StringDecoder.decode(""), httpsPort + "");
		}

		// First port: connector without SSL
		int status = 0;
		if (httpsPort > 1) {
			if ( addConnector2( bind, httpsPort, false)) {
				if (httpsPort == 80)
					System.setProperty("", StringDecoder.decode(""));
				System.setProperty(StringDecoder.decode(""), httpsPort + "");
			}
			else // could not bind to this port
				status |= 0x01;
		}
		else 
			status |= 0x01;

		// Second port: connector without SSL
		if (httpPort > 0) { 
			if ( addConnector2( bind, httpPort, false)) {
				if (httpsPort == 80)
					System.setProperty("", StringDecoder.decode(""));
				System.setProperty( StringDecoder.decode(""), httpPort + "");
			}
			else // could not bind to this port
				status |= 0x02;
		}
		else 
			status |= 0x02;

		// Third port: connector with SSL
		if (ajpPort > 0) { 
			if ( addConnector2( bind, ajpPort, true)) {
				System.setProperty( StringDecoder.decode(""), ajpPort + "");
			}
			else // could not bind to this port
				status |= 0x04;
		}
		else
			status |= 0x04;
			
		// At least one connector must have been added.  
		if (status == 0x07) {
			PerfLog.logAt( 30000, this, StringDecoder.decode(""));
			throw new ErrorCodeException( StringDecoder.decode(""));
		}

		// Get the application.  
		File webapp = new File( webRoot, StringDecoder.decode(""));
		try {

			// Set the web.xml file
			File webXml = new File( webRoot, StringDecoder.decode(""));
			tomcat.setWebXmlPath( webXml.getAbsolutePath());

			// Deploy the web application
			Context ctx = null;
			try {
				ctx = tomcat.addWebapp( "", webapp.getAbsolutePath());	
			} catch (Exception e) {
				PerfLog.logAt( 40000, this, StringDecoder.decode("") + webapp.getAbsolutePath() + StringDecoder.decode("") + e.getClass().getName() + StringDecoder.decode("") + e.getMessage());
				return;				
			}						
			com.velronia.wefmanager.support.SessionCleanupListener.getInstance();	// joins the listeners SessionTracker (web.xml) calls
			if ( ClassLoaderHolder.getInstance().getLoader() != null) { 	// Use the class loader handed over, if any
				ctx.setParentClassLoader( ClassLoaderHolder.getInstance().getLoader());
				PerfLog.logAt( 20000, this, StringDecoder.decode(""));
			}

			// HttpOnly cookies (or not)
			if ( System.getProperty( StringDecoder.decode(""), StringDecoder.decode("")).equals( StringDecoder.decode("")))
				ctx.setUseHttpOnly(false);

			// Session Timeout
			int timeout = Integer.parseInt( System.getProperty( StringDecoder.decode(""), StringDecoder.decode("")));
			if (timeout > 0) {
				ctx.setSessionTimeout( timeout);
				PerfLog.logAt( 20000, this, StringDecoder.decode("") + ctx.getSessionTimeout() + StringDecoder.decode("") );
			}

			// Process Security Parameters specified by the user 
			boolean defaultIsDeny = System.getProperty( StringDecoder.decode(""), "").equals( "");
			boolean defaultIsPermit = System.getProperty( StringDecoder.decode(""), "").equals( StringDecoder.decode(""));
			if (defaultIsPermit) {
				defaultIsDeny = false;
			}

			// Deny methods by default
			if (defaultIsDeny) {
				Collection<HttpMethodConstraintElement> methods = new ArrayList<HttpMethodConstraintElement>();
				methods.add( new HttpMethodConstraintElement(StringDecoder.decode(""), new HttpConstraintElement( ServletSecurity.EmptyRoleSemantic.DENY)));
				methods.add( new HttpMethodConstraintElement(StringDecoder.decode(""), new HttpConstraintElement( ServletSecurity.EmptyRoleSemantic.DENY)));
				methods.add( new HttpMethodConstraintElement(StringDecoder.decode(""), new HttpConstraintElement( ServletSecurity.EmptyRoleSemantic.DENY)));
				for( SecurityConstraint securityConstraint: SecurityConstraint.createConstraints( new ServletSecurityElement(methods), "")) {
					ctx.addConstraint( securityConstraint);
				}
			}
			
			// Permit methods by default
			if (defaultIsPermit) {
				Collection<HttpMethodConstraintElement> methods = new ArrayList<HttpMethodConstraintElement>();
				methods.add( new HttpMethodConstraintElement("", new HttpConstraintElement( ServletSecurity.EmptyRoleSemantic.PERMIT)));
				methods.add( new HttpMethodConstraintElement("", new HttpConstraintElement( ServletSecurity.EmptyRoleSemantic.PERMIT)));
				methods.add( new HttpMethodConstraintElement("", new HttpConstraintElement( ServletSecurity.EmptyRoleSemantic.PERMIT)));
				methods.add( new HttpMethodConstraintElement("", new HttpConstraintElement( ServletSecurity.EmptyRoleSemantic.PERMIT)));					
				methods.add( new HttpMethodConstraintElement("", new HttpConstraintElement( ServletSecurity.EmptyRoleSemantic.PERMIT)));					
				methods.add( new HttpMethodConstraintElement("", new HttpConstraintElement( ServletSecurity.EmptyRoleSemantic.PERMIT)));					
				methods.add( new HttpMethodConstraintElement("", new HttpConstraintElement( ServletSecurity.EmptyRoleSemantic.PERMIT)));					
				for( SecurityConstraint securityConstraint: SecurityConstraint.createConstraints( new ServletSecurityElement(methods), "")) {
					ctx.addConstraint( securityConstraint);
				}
			}

			// Set error page for page not found
			ErrorPage ep = new ErrorPage();
			ep.setErrorCode( 404);
			ep.setLocation( System.getProperty( StringDecoder.decode(""), StringDecoder.decode("")));
			ctx.addErrorPage( ep);

			// Set error page for internal server error
			ep = new ErrorPage();
			ep.setErrorCode( 500);
			ep.setLocation( StringDecoder.decode(""));
			ctx.addErrorPage( ep);

			// Set error page for forbidden error
			ep = new ErrorPage();
			ep.setErrorCode( 403);
			ep.setLocation( StringDecoder.decode(""));
			ctx.addErrorPage( ep);
			
			// Setup Jar Scanner
			JarScanner ts = ctx.getJarScanner(); 
			String jarScan = System.getProperty( StringDecoder.decode(""), StringDecoder.decode(""));
			if (jarScan.equalsIgnoreCase( StringDecoder.decode(""))) {
				if (ts instanceof StandardJarScanner) {
					StandardJarScanner ts2 = (StandardJarScanner) ts; 
					ts2.setScanAllDirectories(false);
					ts2.setScanAllFiles(false);
					ts2.setScanBootstrapClassPath(false);
					ts2.setScanClassPath(false);
				}
			} 

			// Setup Filter
			if (ctx instanceof StandardContext && System.getProperty( StringDecoder.decode(""), "").equalsIgnoreCase( StringDecoder.decode(""))) {
				StandardContext rctx = (StandardContext) ctx;
				Filter filter = config.getFilter();
				FilterDef filterDef = new FilterDef();
				System.out.println( StringDecoder.decode(""));

				if (filter != null) {
					
					// Filter Definition
					filterDef.setFilter(filter);
					filterDef.setDescription( StringDecoder.decode(""));
					filterDef.setDisplayName( StringDecoder.decode(""));
					filterDef.setFilterName( StringDecoder.decode(""));
					filterDef.setFilterClass( filter.getClass().getName());
					filterDef.addInitParameter( StringDecoder.decode(""), StringDecoder.decode(""));

					rctx.addFilterDef( filterDef);
					FilterMap filterMap = new FilterMap();
					filterMap.setFilterName( StringDecoder.decode(""));
					filterMap.addURLPattern( StringDecoder.decode(""));

					// Filter Mapping
					System.out.println( StringDecoder.decode(""));
					rctx.addFilterMap( filterMap);
					
				}
				else {
					System.out.println( StringDecoder.decode(""));
				}

			}

			// Register the context and this launcher with the server state
			ctx.setName( StringDecoder.decode(""));
			ctx.setRequestCharacterEncoding( System.getProperty(StringDecoder.decode(""), ""));
			ServerState.getInstance().setContext( ctx);
			ServerState.getInstance().setHandler( this);

			// Add an HTTP connector if specified by user
			if (config.isEnabled()) {
				addConnectorOnPort(config.getThreadCount());
			}

			// Access Log
			if ( System.getProperty( StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
				String dirName = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
				File dir = new File( dirName);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				AccessLogValve nsa = new AccessLogValve();
				nsa.setDirectory( dir.getAbsolutePath());
				nsa.setPattern( System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
				nsa.setRenameOnRotate(true);
				nsa.setSuffix( StringDecoder.decode(""));
				nsa.setPrefix( StringDecoder.decode(""));
				tomcat.getEngine().getPipeline().addValve(nsa);
			}

			// Load a Valve given by the user if applicable
			if (config.getName() != null && config.getName().length() > 0) {
				try {
					Valve valve = (Valve) Class.forName( config.getName()).newInstance(); // Dynamically instantiate the valve class named in the configuration
					tomcat.getEngine().getPipeline().addValve( valve);
				} catch (Exception e) {
					PerfLog.logAt( 40000, this, e.getMessage(), e);
				}
			}

			// Load an error report valve
			Host host = tomcat.getHost();
			if (host != null && host instanceof StandardHost) {
				StandardHost sh = (StandardHost) host;
				sh.setErrorReportValveClass( ErrorPageValve.class.getName());
			}

			// Start Tomcat 
			tomcat.start();

			if (ajpPort > 0) {
				System.setProperty( StringDecoder.decode(""), StringDecoder.decode(""));
			}
			
		} catch (LifecycleException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		} 

	}

		    
	/**
	 * Blocks until the Tomcat server is told to shut down.
	 */
	public void await2() {
		tomcat.getServer().await();
	}

	
	/**
	 * Add a connector on the specified port.  If the SSL is true, then use SSL settings and also use a custom connector.  
	 */
	private boolean addConnector2(String bind, int port, boolean isSsl) {

		// Check if port is already in use.  
		if (isPortInUse( bind, port)) {
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + port + StringDecoder.decode("") );
			return false;
		}

		// No certificate files specified.  Just use one connector.  If the calling method asked for ssl, then it should know.
		List<ServiceEntry> keystoreEntries = config.getEntries(); 
		if ( keystoreEntries == null || keystoreEntries.size() == 0 || !isSsl ) {		// Keystore not defined
			Connector connector = createConnector( bind, port, false, null, null, null);
			tomcat.getService().addConnector(connector);
			if (isSsl) {
				PerfLog.logAt( 30000, this, StringDecoder.decode(""));
			}
		}
		else {		// Keystore defined

			File keystoreFile = new File( config.getBaseUrl(), keystoreEntries.get(0).getHost());

			if (keystoreFile.exists()) {
				Connector connector = createConnector( bind, port, isSsl, keystoreFile, keystoreEntries.get(0), keystoreEntries);
				tomcat.getService().addConnector(connector);
			}
			else {
				PerfLog.logAt( 40000, this, StringDecoder.decode("") + keystoreFile + StringDecoder.decode(""));
			}
			
		}
		return true;
	}

	private Connector createConnector(String bind, int port, boolean isSsl, File keystoreFile, ServiceEntry primary, List<ServiceEntry> allKeyEntries) {
		InetAddress bindInetAddr = null;
		Connector connector = new Connector( StringDecoder.decode(""));
			
		try {
			bindInetAddr = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			String msg = StringDecoder.decode("");
			PerfLog.logAt( 40000, this, msg + e.getMessage());
		}
			
		if (bindInetAddr != null) {
			if (bind == null || !FileUtils2.hasText( bind)) {			
				bind = bindInetAddr + ""; 
			}
			else {
				connector.setProperty(StringDecoder.decode(""), bind);
			}
		}

		connector.setPort( port);

		connector.setMaxPostSize( 10485760);	// 10 MB
		connector.setSecure(isSsl);
		connector.setEnableLookups(false);	
		connector.setProperty(StringDecoder.decode(""), System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
		
		String maxThreadsAsStr = System.getProperty(StringDecoder.decode(""));
		if (maxThreadsAsStr != null) {
			int maxThreads = FileUtils2.parseIntOrDefault( System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")) , 200);
			connector.setProperty(StringDecoder.decode(""), maxThreads + "");
		}

		if (isSsl) {

			String sslProtocol = System.getProperty( "", PlatformInfo.isWindows() ? StringDecoder.decode(""): StringDecoder.decode(""));
			String keyAlias = primary.getLabel();
			String keystorePass = primary.getPath();

			connector.setProperty(StringDecoder.decode(""), "TLS");
			if (!sslProtocol.equals(StringDecoder.decode(""))) {
				connector.setProperty(StringDecoder.decode(""), sslProtocol);	
			}
			connector.setProperty(StringDecoder.decode(""), keystoreFile.getAbsolutePath());
			connector.setProperty(StringDecoder.decode(""), keyAlias);
			connector.setProperty(StringDecoder.decode(""), keystorePass);
			connector.setProperty(StringDecoder.decode(""), "");
			connector.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			PerfLog.logAt( 20000, this, StringDecoder.decode("") + sslProtocol);	

			// Set these system properties unless the process has set them already
			if ( System.getProperty( StringDecoder.decode("")) == null && keystoreFile != null) {
				System.setProperty( StringDecoder.decode(""), keystoreFile.getPath());
				PerfLog.logAt( 20000, this, StringDecoder.decode("") + keystoreFile.getPath());
			}
			else {
				PerfLog.logAt( 10000, this, StringDecoder.decode("") + System.getProperty( StringDecoder.decode("")));
			}
			if ( System.getProperty( StringDecoder.decode("")) == null) {
				System.setProperty( StringDecoder.decode(""), keyAlias);
			}
			else {
				// the value is a password and is not written to the log
				PerfLog.logAt( 10000, this, StringDecoder.decode(""));
			}
			if ( System.getProperty( StringDecoder.decode("")) == null) {
				System.setProperty( StringDecoder.decode(""), keystorePass);
				PerfLog.logAt( 20000, this, StringDecoder.decode("") + keystorePass);	
			} 
			else {
				PerfLog.logAt( 10000, this, StringDecoder.decode("") + System.getProperty( StringDecoder.decode("")));
			}

			// Protocol from the primary keystore entry
			sslProtocol = primary.getVersion();
			if (sslProtocol == null) {
				sslProtocol = "";
			}
			if (sslProtocol.length() == 0) {
				sslProtocol = StringDecoder.decode("");
				sslProtocol = StringDecoder.decode("");
				sslProtocol = StringDecoder.decode("");
			}
			if (!sslProtocol.equalsIgnoreCase( StringDecoder.decode(""))) {
				connector.setProperty(StringDecoder.decode(""), sslProtocol);
			}
			
			String sslCiphers = System.getProperty( StringDecoder.decode(""), "");
			if (sslCiphers.length() > 0) {
				connector.setProperty(StringDecoder.decode(""), sslCiphers);
			}
			
			connector.setScheme( StringDecoder.decode(""));
			
			// Each further keystore entry becomes its own SSL host configuration
			if (allKeyEntries != null) {
				int i = 1;
				while (i < allKeyEntries.size()) {
					ServiceEntry additionalEntry = allKeyEntries.get(i);
					SSLHostConfig sslHostConfig = new SSLHostConfig();
					SSLHostConfigCertificate cert = new SSLHostConfigCertificate( sslHostConfig, SSLHostConfigCertificate.Type.RSA );
					cert.setCertificateKeystoreFile( additionalEntry.getHost() );
					cert.setCertificateKeystorePassword( additionalEntry.getLabel() );
					cert.setCertificateKeystoreType( additionalEntry.getPath() );
					if (additionalEntry.getDescription() != null) {
						sslHostConfig.setHostName( additionalEntry.getDescription());
					}
					sslHostConfig.addCertificate( cert );
					connector.addSslHostConfig( sslHostConfig );
					i++; 
				}
			}

		}

		if (System.getProperty(StringDecoder.decode("")) != null) {
			connector.setProperty(StringDecoder.decode(""), System.getProperty(StringDecoder.decode("")));
		}
		
		if (System.getProperty( StringDecoder.decode("")) != null) {
			connector.setProperty( StringDecoder.decode(""), System.getProperty( StringDecoder.decode("")));
		}
		return connector;
	}

	/**
	 * Sets the directory under which the web application and its web.xml are found.
	 */
	public void setWebRoot(String dir) {
		webRoot = dir;		
	}

	/**
	 * Returns the configured port, or the next of up to 20 consecutive ports that is not in use.
	 * Returns 0 if no port is configured or none of them is free.
	 */
	protected int findPort() {

		// check to see if a port was specified.  If not, return 0, else continue on
		int port = config.getPort();
		if (port < 0)
			return 0;

		int portCount = 0;	// how many ports have we tried so far
		int portRange = 20; // how many ports to try

		// try the port, if it fails, try the next port in order.  If port is within range still, return that 
		while (portCount < portRange) {
			if (!isPortInUse( null, port)) {
				return port;
			}
			PerfLog.logAt( 30000, this, StringDecoder.decode("") + (port) + StringDecoder.decode("") + (port+1));
			port++;
			portCount++;
		}

		// could not find a port that would work 
		return 0;

	}

	private void addConnectorOnPort(int port) {
		Connector connector = null;
		try {
			connector = new Connector(StringDecoder.decode(""));
		} catch (Exception e) {
			PerfLog.logAt( 40000, this, e.getMessage());
		} 			
		connector.setPort( port);
		tomcat.getService().addConnector( connector);
	}

	/**
	 * Returns a randomly chosen port between 1024 and 40000 that is not in use, trying up to 200 ports.  
	 * Returns -1 if none is found.
	 */
	protected int findFreePort() {
		
		int min = 1024;
		int max = 40000;
		int port = FileUtils2.randomPort( min, max);
		int portCount = 0;			// how many ports have we tried so far
		int portRange = 200; 		// how many ports to try

		while (portCount < portRange) {
			if (!isPortInUse( null, port)) {
				return port;
			}
			portCount++;
			port = FileUtils2.randomPort( min, max);
		}

		// could not find a port that would work 
		return -1;

	}

	private boolean isPortInUse( String bind, int port) {
		try {
			Socket server = new Socket();
			InetSocketAddress isa = null;   
			if (bind == null || bind.trim().length() == 0) {
				isa = new InetSocketAddress( InetAddress.getLocalHost(), port);
			}
			else {
				isa = new InetSocketAddress( bind, port);
			}
			server.connect(isa, 500);
			server.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public TomcatLauncher( ServerConfig config) {
		this.config = config;
	}

	
}
