/*
 * Routes each request to a page object found by a resolved key, deciding first whether the caller
 * may see it. serviceWithPath feeds logRequest, which does the main work: it resolves the key,
 * refuses blocked addresses, asks RouteRegistry for the page and compares the page's port bits
 * with the flags mask. A refused caller is sent to login through redirectToLogin, to a handler
 * found by reflection, or forwarded to a fixed page. forwardTo marks the request with attributes
 * from flags and server settings, prefixes the site path and then delegates to the parent.
 */
package com.velronia.sradef.auth;

import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.util.LoginThrottle;
import com.velronia.util.NetworkUtils;
import com.velronia.cache.demo.ConnectionPool;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.actions.ErrorPageAction;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.model.OAuthConfig;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

public class PageServlet extends BaseRequestHandler {

	private String targetPath ;
	/**
	 * NOT_SET means flags was never configured; isAllowed and logRequest treat it apart from 0,
	 * which is a configured mask with no bits.
	 */
	public static final int NOT_SET = -1;
	private static final String PATH_PREFIX = "";
	/**
	 * flags is a bit mask matched against each page's getPort value; it stays NOT_SET until
	 * setFlags is called.
	 */
	private int flags  = NOT_SET;
	private HandlerMode mode = HandlerMode.DEFAULT;
	private String userName;
	public static final String BASE_PATH = "";
	private static final String SEPARATOR = "";
	public static final String ROOT = "";

	public int getFlags() {
		return flags;
	}

	public PageServlet(HttpServlet servlet) {
		super(servlet);
	}

	@Override
	public void forwardTo(String path, HttpServletRequest req, HttpServletResponse resp) {
		// With the API setting on, bit 0x10 adds an attribute for an active site and bit 2 adds
		// another for an inactive one; flags of 0 or NOT_SET add neither.
		if (ServerSettings.getInstance().getApiEnabled() ) {
			if (flags > 0) {
				if (SiteManager.getInstance().isSiteActive(req) && (flags & 0x10) > 0) {
					req.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				}
				if (!SiteManager.getInstance().isSiteActive(req) && (flags & 2) > 0) {
					req.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				}
			}
		}
		else {
			if (ServerSettings.getInstance().getSandbox()) {
				int sandboxFlags = FileUtils2.parseFlags(System.getProperty(StringDecoder.decode(""), ""));
				// Every bit of the sandbox mask must be present in flags. For example, flags 0x13
				// with mask 0x03 gives 0x03 and matches, while mask 0x04 gives 0 and does not. A
				// mask of 0 matches any positive flags.
				if (flags > 0 && (flags & sandboxFlags) == sandboxFlags) {
					req.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				}
			}
		}

		// Stores the URI as received, before path is rewritten below.
		req.setAttribute(StringDecoder.decode(""), req.getRequestURI());
		
		if (ServerSettings.getInstance().getApiEnabled()) {
			// Drops one leading separator character so the site path can be joined without
			// doubling it. A blank site path falls back to the separator alone, and the last step
			// makes sure the result starts with the separator.
			if (path.startsWith(SEPARATOR)) {
				path = path.substring(1);
			}

			String baseUrl = SiteManager.getInstance().getSitePath(req);
			path = baseUrl.trim().length() == 0 ? SEPARATOR + path : baseUrl + path;
			path = path.startsWith(SEPARATOR) ?  path : SEPARATOR + path;
		}
		
        super.forwardTo(path, req, resp);
	}

	public String getTargetPath() {
		return targetPath;
	}

	/**
	 * Stores the originally requested URI in the session and forwards
	 * to one of two pages, depending on {@link #isAuthenticated(HttpServletRequest)}.
	 * 
	 * @param request
	 * @param response
	 * @param baseUrl
	 */
	private void redirectToLogin(HttpServletRequest request, HttpServletResponse response, String baseUrl) {
		// The query string is kept, joined by a fixed separator, so the saved target reproduces
		// the full request.
		String nextPage = request.getRequestURI();
        if (request.getQueryString() != null) {
            nextPage += StringDecoder.decode("") + request.getQueryString();
        }
        // Store the original target in the session
        request.getSession().setAttribute(StringDecoder.decode(""), nextPage);
        // Pairs the base URL with the current resolvedKey, so this depends on logRequest having
        // resolved the key first.
        request.setAttribute(StringDecoder.decode(""), baseUrl + StringDecoder.decode("") + resolvedKey);

		// A settings value matching a fixed literal adds one more attribute before the forward.
		String value = Settings.getInstance().getValue(StringDecoder.decode(""), StringDecoder.decode(""));
		if (value.equals("")) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}

		if (isAuthenticated(request)) {
			forwardTo(StringDecoder.decode(""), request, response);
		}
		else {
			forwardTo(StringDecoder.decode(""), request, response);
		}
	}

	private boolean containsKnownPattern(String link) {
		// Lowercases the link, then returns true if any one of ten fixed substrings appears
		// anywhere in it.
		link = link.toLowerCase();
		if (link.indexOf(StringDecoder.decode("")) >=0 || link.indexOf(StringDecoder.decode("")) >=0 || 
				link.indexOf(StringDecoder.decode("")) >=0 || link.indexOf(StringDecoder.decode("")) >=0 ||
				link.indexOf(StringDecoder.decode("")) >=0 || link.indexOf(StringDecoder.decode("")) >=0 || 
				link.indexOf(StringDecoder.decode("")) >=0 || link.indexOf(StringDecoder.decode("")) >=0 ||
				link.indexOf(StringDecoder.decode("")) >=0 || link.indexOf(StringDecoder.decode("")) >=0 
				) {
			return true;
		}
		return false;


	}

	/**
	 * 
	 * Instantiates a handler class by name and invokes a method on it
	 * with the request and path, returning the result if it is a String.
	 * 
	 * @param path
	 * @return
	 */
	private String invokeHandler(HttpServletRequest req, String path) {
		Class cls = null;
		String ret = null;
		// Each checked reflection failure is logged and leaves ret null, and a non-String result
		// also gives null. The loaded class needs an accessible no-argument constructor. Runtime
		// exceptions are not caught here; logRequest wraps the call in a catch of Throwable.
		try {
			cls = Class.forName("");
			Object obj = cls.newInstance();

			String methodName = StringDecoder.decode("");
			Class[] types = new Class[] { HttpServletRequest.class, String.class };
			Method meth = obj.getClass().getMethod(methodName, types);
			Object ro = meth.invoke(obj, req, path);
			if (ro instanceof String) {
				ret = (String)ro;
			}
			
		} catch (ClassNotFoundException e) {
			Logger2.log(40000, PageServlet.this, StringDecoder.decode("") + e.getMessage());
		} catch (IllegalAccessException e) {
			Logger2.log(40000, PageServlet.this, StringDecoder.decode("") + e.getMessage());
		} catch (InstantiationException e) {
			Logger2.log(40000, PageServlet.this, StringDecoder.decode("") + e.getMessage());
		} catch (NoSuchMethodException e) {
			Logger2.log(40000, PageServlet.this, StringDecoder.decode("") + e.getMessage());
		} catch (InvocationTargetException e) {
			Logger2.log(40000, PageServlet.this, StringDecoder.decode("") + e.getMessage());
		}
		return ret;
	}

	protected boolean isAllowed(AbstractPage page) {
		// Port 0 is always allowed, and with flags unset any positive port is refused. Otherwise
		// one shared bit is enough: flags 6 allows port 4 (4 & 6 = 4) but refuses port 8 (8 & 6 =
		// 0).
		if (flags == PageServlet.NOT_SET && page.getPort() > 0 ) {
			return false;
		}
		int i = page.getPort();
		if (i == 0) {
			return true;
		}

		if (flags == PageServlet.NOT_SET) {
			return false;
		}
		return  (i & flags) > 0;
	}

	public void serviceWithPath(String path, HttpServletRequest request, HttpServletResponse response) {
		// Stores the path and current key as attributes, then runs the whole dispatch in
		// logRequest; a non-empty resolvedKey is kept there instead of being derived.
		request.setAttribute(StringDecoder.decode(""), path);
		request.setAttribute("", resolvedKey);
        
        	logRequest(request, response);
	}

	@Override
	public void logRequest(HttpServletRequest req, HttpServletResponse response) {
		// Despite its name, this override does the whole dispatch after the parent call: key
		// resolution, blocking, routing, access checks and running the page.
		super.logRequest(req, response);
		String rootPath = ServerSettings.getInstance().getBaseUrl();

		if (Logger2.isEnabled("")) {
			Logger2.log(10000, "", req.getSession().getId() + StringDecoder.decode("") + ClientAddressResolver.getClientAddress(req) 
					+ StringDecoder.decode("") + req.getQueryString());
		}

		// If no target page is set, derive it from the servlet path or the configured default
		if (resolvedKey == null || resolvedKey.length() == 0) {
			String reqSP = req.getServletPath();
			if (reqSP == null || reqSP.equals(rootPath + ROOT)) {
				// Using default.
				resolvedKey = Settings.getInstance().getValue(StringDecoder.decode(""), "");
			}
			else {
				// Drops the first character of the servlet path, so "/home" becomes the key
				// "home".
				resolvedKey = reqSP.substring(1);
			}

			// Check to see if any one has diverted us
			if (req.getAttribute("") != null) {
				resolvedKey = (String)req.getAttribute("");		
			}
		}
        
        // Reject blocked client addresses.
        if (RouteRegistry.getInstance().isAttemptTrackingEnabled() && LoginThrottle.getInstance().isBlocked(req.getRemoteAddr())) {
            try {
                response.sendError(403);
            } catch (IOException e) {
                Logger2.log(20000, this, StringDecoder.decode("") + req.getRemoteAddr() + StringDecoder.decode("") + e.getMessage());
            }
            return;
        }

		// Using the target page parameter as the key, lookup the class name
		AbstractPage page = RouteRegistry.getInstance().dispatch(this, resolvedKey, req, response);
		Logger2.log(10000, "", page.getPort()+ StringDecoder.decode("") + flags + StringDecoder.decode("") + page.getClass().getName());
		if (page instanceof ErrorPageAction) {
			ErrorPageAction epp = (ErrorPageAction) page;
			Logger2.log(10000, "", StringDecoder.decode("") + epp.getMessage());
		}


		boolean permitted = isAllowed(page);

		// Any non-null value in a fixed request attribute overrides a refusal from isAllowed.
		if (req.getAttribute(StringDecoder.decode("")) != null) {
			permitted = true;
		}

		if (!permitted && flags == PageServlet.NOT_SET) {
			// auth starts true only when a fixed parameter is absent. It becomes false when
			// another parameter matches a fixed value and either a system property equals a fixed
			// word or the caller's address is local.
			boolean auth = req.getParameter(StringDecoder.decode("")) == null;
			String propertyValue = System.getProperty(StringDecoder.decode(""), "");
			boolean propertyMatches = propertyValue.equalsIgnoreCase(StringDecoder.decode(""));
			if (req.getParameter(StringDecoder.decode("")) != null && req.getParameter(StringDecoder.decode("")).equals("")) {
				if ((propertyMatches || NetworkUtils.isLocalAddress(req.getRemoteAddr()))) {
					auth = false;
				}
			}

			// If OAuth is enabled, do not use the built-in login page.
			if (!auth || !OAuthConfig.getInstance().isEnabled()) {
				// The login page is used when auth is false or OAuth is off; otherwise the
				// reflective handler gets a chance to supply a redirect URL.
				redirectToLogin(req, response, rootPath);
				return;
			}
			else {
				try {
					String redirectedURL = invokeHandler(req, "");
					if (redirectedURL != null) {
						response.sendRedirect(redirectedURL);
						return;
					}
				}
				catch (Throwable t) {
					Logger2.log(40000, PageServlet.this, StringDecoder.decode("") 
							+ t.getClass().getName() + StringDecoder.decode("") + t.getMessage());
				}

				// If the handler gives no URL or throws, a session attribute decides the outcome:
				// when it is absent the caller goes to login, and when it is present the page is
				// replaced by another fixed route.
				if (req.getSession().getAttribute("") == null) {
					Logger2.log(30000, PageServlet.this, StringDecoder.decode(""));
					redirectToLogin(req, response, rootPath);
					return;
				}
				else {
					page = RouteRegistry.getInstance().dispatch(this, StringDecoder.decode(""), req, response);
				}
			}
		}
		else if (!permitted && flags > -1) {
			// With flags configured, a refused page ends in a forward with an attribute instead of
			// a login prompt.
			forwardWithAttribute(StringDecoder.decode(""), req, response);
			return;
		}

		Connection con = null;
		try {
			// A pooled connection is taken only when the proxy setting is on and a fixed boolean
			// setting is false; otherwise the page runs with a null connection.
			if (ServerSettings.getInstance().getProxy()) {
                if (!Settings.getInstance().getBoolean(StringDecoder.decode(""))) {
                    con = ConnectionPool.getInstance().getConnection();
                }
			}
			page.setConnection(con);
		}
		catch (SQLException sqle) {
			page.setConnection(null);
			Logger2.log(30000, this, StringDecoder.decode("") + sqle.getMessage());
		}
		try {
			// Logout runs only if checkAccess returns normally, and an exception from either call
			// is logged, not rethrown.
			page.checkAccess();
			LogoutManager.getInstance().logout(req);
		}
		catch (Exception e) {
			Logger2.log(40000, this,  e.getMessage(), e);
		}
		finally {
			// Runs even after an exception, handing the connection to ConnectionPool.discard
			// whenever the page still holds one.
			if (page.getConnection() != null) {
				ConnectionPool.getInstance().discard(con);
			}
		}
	}

	/**
	 * @return Returns the resolved page key.
	 */
	public String getCurrentPage() {
		return resolvedKey;
	}

	public boolean isAuthenticated(HttpServletRequest request) {
        // An integer setting of 0 turns this check off entirely; a missing setting defaults to 1
        // and keeps it on.
        if (Settings.getInstance().getIntOrDefault(StringDecoder.decode(""), 1) == 0) {
            return false;
        }
		// The parameter check comes before the session check; a match stores a session value and
		// returns true at once.
		if (request.getParameter(StringDecoder.decode("")) != null && request.getParameter(StringDecoder.decode("")).equals("")) {
			request.getSession().setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			return true;
		}
		
		if (request.getSession().getAttribute(StringDecoder.decode("")) != null && request.getSession().getAttribute(StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			return true;
		}
		
		// As a last step, a fixed request header is matched by containsKnownPattern; a request
		// without it is not accepted.
		String link = request.getHeader(StringDecoder.decode(""));
		if (link == null)	{
			return false;
		}

		return containsKnownPattern(link);
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setMode(HandlerMode mode) {
		this.mode = mode;
	}
	
	public HandlerMode getMode() {
		return mode;
	}
}
