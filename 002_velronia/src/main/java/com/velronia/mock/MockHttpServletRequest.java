/*
 * Stands in for a servlet container's HTTP request in tests, answering the HttpServletRequest
 * interface from a few fields set through the constructor and setters. Headers come from one raw
 * header block that is parsed again on each header call. Parameters and attributes live in
 * per-instance tables. The session is an in-memory one created up front and replaceable through
 * setSession. Most remaining methods return fixed values such as null, false, 0 or 80 rather than
 * any real request state.
 */
package com.velronia.mock;

import static unnamed.Strings.decode;

import com.velronia.util.FileUtils2;
import com.velronia.dns.lookup.DnsLookup;
import com.velronia.servlet.MemorySession;
import com.velronia.servlet.RequestMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

public class MockHttpServletRequest implements HttpServletRequest {
	
	/**
	 * Starts as UTF-8 and is only changed by setCharacterEncoding, which stores any string as
	 * given.
	 */
	private String characterEncoding = "UTF-8";
	private RequestMode requestType;
	/**
	 * Holds one value per name, so adding a name again replaces its earlier value; as a Hashtable
	 * it rejects null names and values with a NullPointerException.
	 */
	private Hashtable<String, String> parameters;
	private Hashtable<String, Object> attributes = new Hashtable<String, Object>();

	/**
	 * Header lines separated by CRLF and closed by an empty line, which InternetHeaders reads as
	 * the end of the header block; setRawHeaders replaces the whole block.
	 */
	private String rawHeaders;
	private String remoteAddr;
	private Cookie cookies[];
	private HttpSession session;
	
	/**
	 * @param requestType the type that selects the request method
	 * @param remoteAddress the IP address of the client making this request
	 */
	public MockHttpServletRequest(RequestMode requestType, String remoteAddress) {
		this.requestType = requestType;
		this.remoteAddr = remoteAddress;
		this.parameters = new Hashtable<String, String>();
		
		// The default block ends with a blank CRLF line so parsing stops there, and it carries a
		// Host header, so getHeader("Host") yields "localhost".
		rawHeaders = "Host: localhost\r\n"
				+ "User-Agent: Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:73.0) Gecko/20100101 Firefox/73.0\r\n"
				+ "Accept: text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8\r\n"
				+ "Accept-Language: en-US,en;q=0.5\r\n"
				+ "Accept-Encoding: gzip, deflate\r\n"
				+ "Referer: http://localhost:7860/FrontController?operation=205\r\n"
				+ "DNT: 1\r\n"
				+ "Connection: keep-alive\r\n"
				+ "Cookie: JSESSIONID=EA0D517463F41094DAFFD052DE47F979\r\n"
				+ "Upgrade-Insecure-Requests: 1\r\n"
				+ "Cache-Control: max-age=0\r\n"
				+ "\r\n";
		 
		// A session exists from construction, so getSession() and getRequestedSessionId() work
		// without a prior setSession call.
		this.session = new MemorySession(); 
	}

	public void setRawHeaders(String rawHeaders) {
		this.rawHeaders = rawHeaders;
	}
	
	@Override
	public String getProtocol() {
		return decode("");
	}
    
	@Override
	public String getScheme() {
		return decode("");
	}
    
	@Override
	public String getServerName() {
		return decode("");
	}
	
    public int getServerPort() {
        return 80;
    }

    @Override
    public int getContentLength() {
    	return 0;
    }

    public long getContentLengthLong() {
    	return 0;
    }
    
	@Override
	public int getIntHeader(String name) {
		return 0;
	}

	@Override
	public String getMethod() {
		// Only POST mode selects the first method string; every other RequestMode value falls
		// through to the second.
		if (requestType == RequestMode.POST) {
			return decode("");
		}
		return decode("");
	}
	
	@Override
    public String getRequestURI() {
        return null;
    }
	
	public StringBuffer getRequestURL() {
        return null;
    }
	
	@Override
	public String getLocalName() {
		return "localhost";
	}
	
	@Override
	public int getLocalPort() {
        return 80;
    }
	
	@Override
	public String getLocalAddr() {
        return "";
    }

	@Override
	public Cookie[] getCookies() {
		return this.cookies;
	}
	public void setCookies(Cookie[] cookies) {
		this.cookies = cookies;
	}
	
	@Override
	public long getDateHeader(String name) {
		return 0;
	}

	@Override
	public String getHeader(String name) {
		try {
			// Parses rawHeaders anew on every call, so a setRawHeaders call takes effect at once.
			// Several headers with the same name are joined with CRLF, and a name that is absent
			// gives null.
			return new InternetHeaders(FileUtils2.toInputStream(this.rawHeaders)).getHeader(name, "\r\n");
		} catch (MessagingException e) {
			return null;
		}
	}
	
	public void setSession(HttpSession session) {
		this.session = session;
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		try {
			// Also reparses the raw block on each call; a parse failure returns null instead of an
			// enumeration.
			return new InternetHeaders(FileUtils2.toInputStream(this.rawHeaders)).getMatchingHeaderLines(new String[] { name });
		} catch (MessagingException e) {
			return null;
		}
	}
	
	@Override
	public Enumeration<String> getHeaderNames() {
		try {
			return new InternetHeaders(FileUtils2.toInputStream(this.rawHeaders)).getAllHeaderLines();
		} catch (MessagingException e) {
			return null;
		}
	}
	
	public String getContentType() {
		return "text/html";
	}
	
	@Override
	public String getCharacterEncoding() {
		return characterEncoding;
	}
	
	@Override
	public String getParameter(String name) {
		// Returns null for a name never added.
		return parameters.get(name);
	}
	
	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}
	
	@Override
	public String getRemoteAddr() {
		return remoteAddr;
	}
	
	@Override
	public String getRemoteHost() {
		// Resolves the stored address through DnsLookup on every call; nothing is cached here.
		return DnsLookup.resolveNames(this.remoteAddr);
	}
	
	@Override
	public Enumeration<String> getParameterNames() {
		// Enumerates the names in the table as it stands, in Hashtable's own order, not insertion
		// order.
		return parameters.keys();
	}
	
	public String[] getParameterValues(String paramName) {
		// Wraps the single stored value, so an unknown name yields a one-element array holding
		// null rather than null itself.
		return new String[] { getParameter(paramName) };
	}
	
	/** See @getParameterValues(String) */
	public Map<String, String[]> getParameterMap() {
		return null;
	}
	
	public void login(String userName, String password) throws ServletException {
		
	}

	/** Also see isUserInRole(String), getRemoteUser() */
	public Principal getUserPrincipal() {
		return null;
	}
	
	@Override
	public Locale getLocale() {
		return Locale.getDefault();
	}

	public Enumeration<Locale> getLocales() {
		// Holds only the JVM default locale, so the enumeration has exactly one element, matching
		// getLocale().
		Collection<Locale> locales = new HashSet<Locale>();
		locales.add(Locale.getDefault());
		return Collections.enumeration(locales);
	}
	
	@Override
	public String getRequestedSessionId() {
		// Reads the id from the current session; after setSession(null) this throws a
		// NullPointerException.
		return session.getId();
	}
	
	@Override
	public String getServletPath() {
		return null;
	}
 
	public void removeAttribute(String name) {
		
	}
	
	public void setAttribute(String name, Object o) {
		// A null name or value makes the Hashtable throw a NullPointerException; an existing name
		// is overwritten.
		attributes.put(name, o);
	}
	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}
	@Override
	public Enumeration<String> getAttributeNames() {
		return attributes.keys();
	}
	
	public boolean isSecure() {
		return false;
	}

	@Override
	public boolean authenticate(HttpServletResponse response) throws IOException, ServletException {
		return false;
	}

	public boolean isUserInRole(String role) {
		return false;
	}

	public void logout() throws ServletException {
	}

	public ServletContext getServletContext() {
		return null;
	}

	@Override
	public String getRealPath(String path) {
		// Hands the path back unchanged, so callers see the virtual and real paths as the same.
		return path;
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		return null;
	}
	
	public BufferedReader getReader() throws IOException {
		return null;
	}
	
	@Override
	public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
		characterEncoding = env;
	}

	@Override
	public String getAuthType() {
		return null;
	}
	
	public String getRemoteUser() {
		return null;
	}

	public String getContextPath() {
		return null;
	}

	
	public String getPathInfo() {
		return "";
	}

	public String getPathTranslated() {
		return "";
	}

	public String getQueryString() {
		return "";
	}

	public RequestDispatcher getRequestDispatcher(String path) {
		return null;
	}

	@Override
	public HttpSession getSession(boolean create) {
		return null;
	}

	@Override
	public HttpSession getSession() {
		// Returns whichever session the constructor or setSession last stored, without creating
		// one.
		return this.session;
	}

	@Override
	public String changeSessionId() {
		return null;
	}

	@Override
	public boolean isRequestedSessionIdValid() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}

    public DispatcherType getDispatcherType() {
    	return null;
    }

	public Part getPart(String name) throws IOException, IllegalStateException, ServletException {
		return null;
	}

	public Collection<Part> getParts() throws IOException, IllegalStateException, ServletException {
		return null;
	}

	public AsyncContext getAsyncContext() {
		return null;
	}
	
	@Override
	public boolean isAsyncSupported() {
		return false;
	}

	@Override
	public boolean isAsyncStarted() {
		return false;
	}
	
	@Override
	public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws IOException, ServletException {
		return null;
	}
	
	@Override
	public int getRemotePort() {
		// Fixed at 80, the same value that getServerPort and getLocalPort return.
		return 80;
	}

	public AsyncContext startAsync() {
		return null;
	}
	
	public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse) {
		return null; 
	}

}
