/*
 * Routes GET and POST through dispatch, while PUT, DELETE and OPTIONS record the client address
 * with AccessGuard and get 501. dispatch runs in a fixed order: a settings-driven redirect, then a
 * port block, then, under a shared lock, counting, debug logging and fetching or creating the
 * session's PageServlet, and finally site logging and the PageServlet's own handling. A redirect
 * or block ends the request before any session work, so such requests are not counted.
 */
package com.velronia.sradef.servlet;

import com.velronia.throttle.AccessGuard;
import com.velronia.util.ClientAddressResolver;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.csrf.CsrfTokenRegistry;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.auth.PageServlet;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

public class SecureDispatchServlet extends HttpServlet {

	private static final String emptyValue = "";

	/**
	 * Counts dispatched requests across all instances; it is incremented only inside the monitor
	 * lock and read through getRequestCount.
	 */
	private static int requestCount = 0;

	/**
	 * Lock for the session lookup in dispatch; it holds the interned empty literal, so every
	 * instance, and any other code locking that literal, shares one lock.
	 */
	private String monitor = emptyValue;

	public void init() throws ServletException {
	}

	private void dispatch(HttpServletRequest request, HttpServletResponse response) {

		// A true return means a response was already sent, so dispatch stops.
		if (redirectIfHttp(request, response))
			return;
		if (blockLocalPort(request, response))
			return;

		boolean isNewSession = false;
		PageServlet pageServlet;
		// Reading and storing the session's PageServlet under one lock keeps two concurrent first
		// requests of a session from each creating one.
		synchronized (monitor) {
			requestCount++;

			logSessionAttributes(request);
			logParameters(request);

			// getSession() creates a session when none exists, so every dispatched request ends up
			// with one.
			pageServlet = (PageServlet) request.getSession().getAttribute(StringDecoder.m(""));
			if (pageServlet == null) {
				pageServlet = new PageServlet(this);
				Logger2.log(10000, "", new StringBuilder(StringDecoder.m("")).append(pageServlet.getClass().getName()).toString());
				isNewSession = true;
			}

			// The page servlet is kept as a property of the user's session.
			request.getSession().setAttribute(StringDecoder.m(""), pageServlet);
		}

		// Runs outside the lock, so site logging and page handling of different requests can
		// overlap.
		SiteManager.getInstance().logRequest(request);

		request.setAttribute(StringDecoder.m(""), StringDecoder.m(""));

		pageServlet.logRequest(request, response);
		// True only when this call created the PageServlet.
		if (isNewSession)
			Logger2.log(10000, "", StringDecoder.m(""));

	}

	private void logSessionAttributes(HttpServletRequest request) {
		// Nothing is enumerated unless debug logging is on for this servlet.
		if (!Logger2.isDebugEnabledFor(this))
			return;

		Enumeration<?> names = request.getSession().getAttributeNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Logger2.log(10000, "", new StringBuilder(StringDecoder.m("")).append(name).toString());
		}
	}

	/**
	 * If redirecting is enabled in the settings, redirects a request that
	 * arrived over the matching protocol.
	 * 
	 * @return true if a redirect was sent
	 */
	protected boolean redirectIfHttp(HttpServletRequest request, HttpServletResponse response) {
		URL url;
		try {
			// A malformed URL is logged and counts as no redirect, so dispatch continues.
			url = new URL(request.getRequestURL().toString());
		} catch (MalformedURLException ex) {
			Logger2.log(40000, "", new StringBuilder(StringDecoder.m("")).append(ex.getMessage()).toString());
			return false;
		}

		Logger2.log(10000, "", new StringBuilder(StringDecoder.m("")).append(url.getProtocol()).toString());

		// All three conditions must hold: the protocol matches, an integer setting is positive,
		// and a string setting has the expected value.
		if (url.getProtocol().equalsIgnoreCase(StringDecoder.m("")) && Settings.getInstance().getIntOrDefault("", 0) > 0 && Settings.getInstance().getValue(StringDecoder.m(""), "").equals(StringDecoder.m(""))) {
			String redirectUrl = buildRedirectUrl(request, response, url);
			// An IOException while redirecting is logged and returns false, so dispatch goes on
			// with the request.
			if (redirectUrl != null) {
				try {
					response.sendRedirect(redirectUrl);
				} catch (IOException ex) {
					Logger2.log(40000, this, new StringBuilder(StringDecoder.m("")).append(ex.getMessage()).toString());
					return false;
				}
				return true;
			}
		}
		return false;
	}

	public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The client address is recorded with AccessGuard before the 501 is sent; doOptions and
		// doPut do the same.
		AccessGuard.getInstance().addEntry(ClientAddressResolver.getClientAddress(request), 6);
		Logger2.log(10000, StringDecoder.m(""), new StringBuilder(StringDecoder.m("")).append(ClientAddressResolver.getClientAddress(request)).append(StringDecoder.m("")).toString());
		// 501 means not implemented
		response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, StringDecoder.m(""));
	}

	public void doOptions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		AccessGuard.getInstance().addEntry(ClientAddressResolver.getClientAddress(request), 6);
		Logger2.log(10000, StringDecoder.m(""), new StringBuilder(StringDecoder.m("")).append(ClientAddressResolver.getClientAddress(request)).append(StringDecoder.m("")).toString());

		// 501 means not implemented
		response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, StringDecoder.m(""));
	}

	/**
	 * Rejects a request arriving on a configured port while the matching mode is
	 * enabled, unless it carries a registered header value.
	 */
	private boolean blockLocalPort(HttpServletRequest request, HttpServletResponse response) {
		int port = request.getServerPort();
		boolean block = false;

		// Three independent checks each pair a system property value with a port setting, and any
		// match blocks; the fallback -100 never equals a server port, so a missing setting blocks
		// nothing.
		if (System.getProperty(StringDecoder.m(""), emptyValue).equals(StringDecoder.m("")) && Settings.getInstance().getIntOrDefault("", -100) == port) {
			block = true;
		}

		if (System.getProperty(StringDecoder.m(""), emptyValue).equals(StringDecoder.m("")) && Settings.getInstance().getIntOrDefault("", -100) == port) {
			block = true;
		}

		if (System.getProperty(StringDecoder.m(""), emptyValue).equals(StringDecoder.m("")) && Settings.getInstance().getIntOrDefault("", -100) == port) {
			block = true;
		}
		
		if (block) {
			// A registered header value lets the request through
			String key = request.getHeader(StringDecoder.m(""));
			if (key != null) {
				if (CsrfTokenRegistry.getInstance().containsToken(key))
					return false;
			}
		
			// A failure to send the 403 is ignored; the method still returns true, so dispatch
			// stops.
			try {
				Logger2.log(30000, this, new StringBuilder(StringDecoder.m("")).append(port).append(StringDecoder.m("")).append(ClientAddressResolver.getClientAddress(request)).toString());
				response.sendError(HttpServletResponse.SC_FORBIDDEN, StringDecoder.m(""));
			} catch (IOException ex) {
			}
			return true;

		}

		return false;
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		dispatch(request, response);
	}

	public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		AccessGuard.getInstance().addEntry(ClientAddressResolver.getClientAddress(request), 6);
		Logger2.log(10000, StringDecoder.m(""), new StringBuilder(StringDecoder.m("")).append(ClientAddressResolver.getClientAddress(request)).append(StringDecoder.m("")).toString());
		// 501 means not implemented
		response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, StringDecoder.m(""));
	}

	public void destroy() {
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		dispatch(request, response);
	}

	private String buildRedirectUrl(HttpServletRequest request, HttpServletResponse response, URL url) {
		String port = emptyValue;
		// The port part is left out only when the setting is exactly 443; a setting of 8443
		// appends the value from getLong after the prefix, while 443 yields a URL with no explicit
		// port.
		if (Settings.getInstance().getIntOrDefault("", 0) != 443)
			port = new StringBuilder(StringDecoder.m("")).append(Settings.getInstance().getLong("")).toString();

		// The query string is kept, with its prefix, only when present.
		String q = request.getQueryString() == null ? emptyValue : new StringBuilder(StringDecoder.m("")).append(request.getQueryString()).toString();
		// The target host comes from a setting and falls back to the incoming request's host.
		String h = Settings.getInstance().getValue(StringDecoder.m(""), url.getHost());

		// Assembled from the prefix, host, optional port, original path and optional query.
		String redirectUrl = new StringBuilder(StringDecoder.m("")).append(h).append(port).append(url.getPath()).append(q).toString();
		Logger2.log(10000, "", new StringBuilder(StringDecoder.m("")).append(redirectUrl).toString());

		return redirectUrl;
	}

	public static int getRequestCount() {
		return requestCount;
	}

	private void logParameters(HttpServletRequest request) {
		// Values are masked; each line shows the name and the request encoding, or a fallback text
		// when no encoding is set.
		String encoding = request.getCharacterEncoding();

		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			// The debug check repeats for every parameter name, so the loop runs even when debug
			// is off.
			if (Logger2.isDebugEnabledFor(""))
				Logger2.log(10000, "", new StringBuilder(name).append(StringDecoder.m("")).append("********").append(StringDecoder.m("")).append(encoding == null ? StringDecoder.m("") : encoding).toString());
		}
	}

}
