/*
 * Acts as an HTTP servlet request that needs no network connection. A request mode and a client IP
 * are fixed at construction. Parameters, attributes, cookies, the session and the header text are
 * set through setters, and the read methods answer from those fields. Header lookups parse the raw
 * header block with JavaMail InternetHeaders on every call, so a change made with setRawHeaders
 * takes effect at once. Most other methods return fixed values such as null, empty strings, false,
 * zero or port 80.
 */
package com.velronia.servlet;

import com.velronia.util.FileUtils2;
import com.velronia.dns.DnsResolver;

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

import unnamed.StringDecoder;

public class MockHttpRequest implements HttpServletRequest { 

	/**
	 * Stays null until setCookies is called, so getCookies can return null.
	 */
	private Cookie[] cookies;
	private RequestMode requestMode;
	private HttpSession session;
	/**
	 * Hashtable rejects null keys and values, so setAttribute with a null object, or getAttribute
	 * with a null name, throws NullPointerException.
	 */
	private Hashtable<String, Object> attributeMap = new Hashtable<String, Object>();
	/**
	 * Header text that getHeader, getHeaders and getHeaderNames each parse again every time they
	 * run.
	 */
	private String rawHeaders;
	private String remoteAddr;
	/**
	 * Holds one value per parameter name and, like attributeMap, throws on null keys or values.
	 */
	private Hashtable<String, String> parameters;
	/**
	 * Defaults to UTF-8 and changes only through setCharacterEncoding.
	 */
	private String characterEncoding = "UTF-8";

	/**
	 * Builds the request with an empty parameter table, a fixed browser-style header block and a
	 * new MemorySession. The mode selects the getMethod result, and the ip becomes getRemoteAddr
	 * and the input to getRemoteHost.
	 */
	public MockHttpRequest(RequestMode requestMode, String ip){
		this.requestMode = requestMode;
		this.remoteAddr = ip;
		this.parameters = new Hashtable<String, String>();
		// The block ends with an empty CRLF line, which InternetHeaders reads as the end of the
		// headers.
		this.rawHeaders = "Host: localhost\r\n" + 
		"User-Agent: Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:73.0) Gecko/20100101 Firefox/73.0\r\n" + 
		"Accept: text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8\r\n" + 
		"Accept-Language: en-US,en;q=0.5\r\n" + 
		"Accept-Encoding: gzip, deflate\r\n" + 
		"Referer: http://localhost:7860/FrontController?operation=205\r\n" + 
		"DNT: 1\r\n" + 
		"Connection: keep-alive\r\n" + 
		"Cookie: JSESSIONID=EA0D517463F41094DAFFD052DE47F979\r\n" + 
		"Upgrade-Insecure-Requests: 1\r\n" + 
		"Cache-Control: max-age=0\r\n" + 
		"\r\n";
		// A session exists from the start, so getSession returns null only if setSession has
		// replaced it with null.
		this.session = new MemorySession();
	}
	
	@Override
	public <T extends HttpUpgradeHandler> T upgrade(Class<T> arg0) throws IOException, ServletException {
		return null;
	}
	@Override
	public Collection<Part> getParts() throws IOException, IllegalStateException, ServletException {
		return null;
	}
	@Override
	public DispatcherType getDispatcherType() {
		return null;
	}
	@Override
	public AsyncContext startAsync() {
		return null;
	}
	@Override
	public String getMethod() {
		// Picks one decoded method string when the mode is GET and the other for every other mode,
		// including null.
		return (requestMode == RequestMode.GET) ? StringDecoder.decode("") : StringDecoder.decode(""); 
	}

	@Override
	public String getAuthType() {
		return null;
	}

	@Override
	public Enumeration<Locale> getLocales() {
		// The set holds only the default locale, so the enumeration yields exactly one element.
		Collection<Locale> locales = new HashSet<Locale>();
		locales.add(Locale.getDefault());
		return Collections.enumeration(locales);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		return null;
	}

	@Override
	public ServletContext getServletContext() {
		return null;
	}

	@Override
	public int getServerPort() {
		// Port 80 is fixed here and also in getLocalPort and getRemotePort.
		return 80;
	}

	@Override
	public String getServletPath() {
		return null;
	}

	@Override
	public long getContentLengthLong() {
		return 0;
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		// Wraps the single name in an array because getMatchingHeaderLines takes a list of names.
		// Each result is a whole line such as "Host: localhost", not just the value.
		try {
			String[] searchNames = new String[1];
			searchNames[0] = name;
			InternetHeaders headers = new InternetHeaders(FileUtils2.stringStream(rawHeaders));
			return headers.getMatchingHeaderLines(searchNames);
		} catch (MessagingException e) {
			// A parse failure yields null instead of an empty enumeration.
			return null;
		}
	}

	@Override
	public String getRemoteUser() {
		return null;
	}

	@Override
	public int getIntHeader(String name) {
		// Always 0, whatever rawHeaders actually contains.
		return 0;
	}

	@Override
	public String getPathTranslated() {
		return "";
	}

	@Override
	public String getLocalName() {
		return "localhost";
	}

	@Override
	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	@Override
	public Object getAttribute(String name) {
		return attributeMap.get(name);
	}

	@Override
	public Principal getUserPrincipal() {
		return null;
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return attributeMap.keys();
	}

	/**
	 * Replaces the whole header block; keep CRLF line ends and a closing blank line so the parser
	 * reads every header.
	 */
	public void setRawHeaders(String rawHeaders) {
		this.rawHeaders = rawHeaders;
	}

	@Override
	public void setAttribute(String name, Object obj) {
		attributeMap.put(name, obj);
		
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public HttpSession getSession() {
		return this.session;
	}

	@Override
	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}

	@Override
	public String getLocalAddr() {
		return "";
	}

	@Override
	public String getParameter(String key) {
		// Returns the single stored value; a missing key gives null and a null key throws.
		return this.parameters.get(key);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return this.parameters.keys();
	}

	@Override
	public String getRemoteAddr() {
		return this.remoteAddr;
	}

	/**
	 * InternetHeaders matches names ignoring case, so "host" finds the default Host line and
	 * returns localhost. Repeated headers are joined with CRLF, and an absent name gives null.
	 */
	@Override
	public String getHeader(String name) {
		try {
			InternetHeaders headers = new InternetHeaders(FileUtils2.stringStream(rawHeaders));
			return headers.getHeader(name, "\r\n");
		} catch (MessagingException e) {
			return null;
		}
	}

	@Override
	public String getServerName() {
		return StringDecoder.decode("");
	}

	@Override
	public String getCharacterEncoding() {
		return this.characterEncoding;
	}

	
	@Override
	public int getLocalPort() {
		return 80;
	}

	@Override
	public String getContextPath() {
		return null;
	}

	@Override
	public boolean isAsyncStarted() {
		return false;
	}

	@Override
	public AsyncContext getAsyncContext() {
		return null;
	}

	@Override
	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	@Override
	public boolean authenticate(HttpServletResponse response) throws IOException, ServletException {
		return false;
	}

	@Override
	public String getContentType() {
		// Fixed to text/html, even though the content length is 0 and getInputStream returns null.
		return "text/html";
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		return null;
	}

	@Override
	public String getRequestedSessionId() {
		// Delegates to the current session, so with the default MemorySession the result is its
		// creation time as text. After setSession(null) this call throws.
		return session.getId();
	}

	@Override
	public void setCharacterEncoding(String arg0) throws UnsupportedEncodingException {
		// Stores the name without checking it, so the declared UnsupportedEncodingException is
		// never thrown here.
		characterEncoding = arg0;
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		try {
			InternetHeaders headers = new InternetHeaders(FileUtils2.stringStream(rawHeaders));
			// Each element is a full header line such as "DNT: 1", because getAllHeaderLines
			// yields lines rather than names.
			return headers.getAllHeaderLines();
		} catch (MessagingException e) {
			return null;
		}
	}

	@Override
	public String[] getParameterValues(String name) {
		// Always returns a one-element array; for an unknown name that element is null, while the
		// array itself is not.
		String[] values = new String[1];
		values[0] = getParameter(name);
		return values;
	}


	/**
	 * Sets or replaces the only value for the name, so a parameter cannot hold several values.
	 */
	public void putParameter(String name, String value) {
		this.parameters.put(name, value);
		
	}

	@Override
	public String getQueryString() {
		return "";
	}

	@Override
	public long getDateHeader(String name) {
		return 0;
	}

	@Override
	public RequestDispatcher getRequestDispatcher(String name) {
		return null;
	}

	@Override
	public String changeSessionId() {
		return null;
	}

	public void logout() throws ServletException {
		
	}

	public String getScheme() {
		return StringDecoder.decode("");
	}

	public void login(String userName, String password) throws ServletException {
		
	}

	public String getRealPath(String virtual) {
		// Returns the virtual path unchanged, with no mapping to a file-system location.
		return virtual;
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public BufferedReader getReader() throws IOException {
		return null;
	}

	public boolean isAsyncSupported() {
		return false;
	}

	public int getRemotePort() {
		return 80;
	}

	public String getRemoteHost() {
		// Calls DnsResolver with the stored IP on every call, since nothing is cached here.
		return DnsResolver.resolveAddress(remoteAddr);
	}

	public int getContentLength() {
		return 0;
	}

	public void removeAttribute(String name) {
		
	}

	public Part getPart(String name) throws IOException, IllegalStateException, ServletException {
		return null;
	}

	public boolean isRequestedSessionIdValid() {
		return false;
	}

	@Override
	public Cookie[] getCookies() {
		return this.cookies;
	}

	/**
	 * Replaces the session used by getSession and getRequestedSessionId, and accepts any value,
	 * including null.
	 */
	public void setSession(HttpSession session) {
		this.session = session;
	}

	/**
	 * Stores the array as given, and getCookies returns that same array.
	 */
	public void setCookies(Cookie[] cookies) {
		this.cookies = cookies;
		
	}

	@Override
	public String getRequestURI() {
		return null;
	}

	@Override
	public StringBuffer getRequestURL() {
		return null;
	}

	public String getProtocol() {
		return StringDecoder.decode("");
	}

	@Override
	public AsyncContext startAsync(ServletRequest req, ServletResponse resp) {
		return null;
	}

	@Override
	public String getPathInfo() {
		return "";
	}

	@Override
	public HttpSession getSession(boolean create) {
		
		return null;
	}

	@Override
	public boolean isUserInRole(String role) {
		return false;
	}
}
