/*
 * Gates each request before its handler runs. logParameters works out the requested path into
 * requestValue, asks ServletRegistry for the handler and checks the handler's port bits against
 * this object's flags. When they don't match and flags is MODE_NONE, the request goes to a login
 * view through redirectToLogin, or to a URL returned by a resolver class that
 * invokeRedirectResolver loads by reflection. When flags are set but don't match, a view is shown
 * instead. A matching request gets an optional pooled connection and runs checkAccess and then
 * SessionInvalidator. forward sets attributes that depend on the site and the flags, and in secure
 * mode adds a path prefix, before calling the base class.
 */
package com.velronia.sradef.auth;

import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.util.HitBlocklist;
import com.velronia.util.NetworkAddresses;
import com.velronia.perflog.PerfLog;
import com.velronia.pool.ConnectionPool;
import com.velronia.sradef.actions.ErrorPageAction;
import com.velronia.sradef.model.OAuthConfig;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.SiteManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

public class LoginGateHandler extends BaseServlet
{
	private String loginPage;
	public static final String DEFAULT_PATH = "";
	private static final String DEFAULT_VALUE = "";
	public static final String EMPTY_VALUE = "";
	/**
	 * Marks flags as unset. The constructor starts here, and logParameters treats an unmatched
	 * handler under this value as needing login rather than a mismatch view.
	 */
	public static final int MODE_NONE = -1;
	
	/**
	 * Bit mask compared with a handler's port bits in matchesFlags, and with bits parsed from a
	 * system property in forward.
	 */
	private int flags;
	
	private static final String DEFAULT_MARKER = "";
	private LoginMode mode;
	private TwoFactorState twoFactorState;
	
	public void setFlags(int newFlags)
	{
		flags=newFlags;
	}
	
	public TwoFactorState getTwoFactorState()
	{
		return twoFactorState;
	}

	public void setTwoFactorState(TwoFactorState twoFactorState)
	{
		this.twoFactorState = twoFactorState;
	}

	public String getPath()
	{
		return requestValue;
	}
	
	/**
	 * Checks the login state from a request parameter, the session, or a request header.
	 */
	public boolean isLoggedIn(HttpServletRequest request)
	{
		// A setting of 0 turns the whole check off. The default of 1 applies when the setting is
		// absent.
		if (ServerSettings.getInstance().getInt(StringDecoder.decode(""), 1) == 0)
			return false;
		
		// A matching parameter counts as logged in and is also stored in the session, so later
		// requests pass through the session branch without the parameter.
		if (request.getParameter(StringDecoder.decode("")) != null && request.getParameter(StringDecoder.decode("")).equals(""))
		{
			request.getSession().setAttribute(StringDecoder.decode(""),StringDecoder.decode(""));
			return true;
		}
		else if (request.getSession().getAttribute(StringDecoder.decode("")) != null 
				&& request.getSession().getAttribute(StringDecoder.decode("")).equals(StringDecoder.decode("")))
		{
			return true;
		}
		else
		{
			String headerValue;
			// Last check: the header is searched for keywords by containsKeyword. When the header
			// is absent the result is false.
			if ((headerValue=request.getHeader(StringDecoder.decode(""))) != null)
			{
				return containsKeyword(headerValue);
			}
			else
				return false;
		}
	}
	
	@Override
	public void forward(String path, HttpServletRequest req, HttpServletResponse resp)
	{
		if (ServerConfig.getInstance().isSecureMode())
		{
			// flags > 0 excludes MODE_NONE. Bit 0x10 applies when the site is active and bit 2
			// when it is not.
			if (flags > 0)
			{
				if (SiteManager.getInstance().isSiteActive(req) && (flags & 0x10)>0)
					req.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				
				if (!SiteManager.getInstance().isSiteActive(req) && (flags & 2)>0)
					req.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			}
		}
		else if (ServerConfig.getInstance().isStandalone())
		{
			// In standalone mode the attribute is set only when every parsed bit is also in flags.
			// For example, mode 6 with flags 7 matches (7&6=6), while flags 5 does not (5&6=4).
			int mode = FileUtils2.parseFlags(System.getProperty(StringDecoder.decode(""), DEFAULT_VALUE));
			if (flags > 0)
			{
				if ((flags & mode)==mode)
					req.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			}
		}
		
		// Recorded before the path is rewritten, so the view sees the URI the client asked for.
		req.setAttribute(StringDecoder.decode(""), req.getRequestURI());
		
		// Add a prefix for secure servlets
		if (ServerConfig.getInstance().isSecureMode())
		{
			// One leading character is removed so the site path can be joined without a doubled
			// marker. A blank site path falls back to the marker, and the last check makes the
			// result start with the marker.
			if (path.startsWith(DEFAULT_MARKER))
				path = path.substring(1);
			
			String sitePath = SiteManager.getInstance().getSitePath(req);
			if (sitePath.trim().length()==0)
				path = DEFAULT_MARKER + path;
			else
				path = sitePath + path;
			if (!path.startsWith(DEFAULT_MARKER))
				path = DEFAULT_MARKER + path;	// add the marker at the beginning of the path
		}
		super.forward(path, req, resp);
	}

	/**
	 * Starts in LoginMode.DEFAULT with flags at MODE_NONE. Until setFlags is called, only handlers
	 * whose port is 0 pass matchesFlags.
	 */
	public LoginGateHandler(HttpServlet servlet)
	{
		super(servlet);
		mode = LoginMode.DEFAULT;
		flags = MODE_NONE;
	}

	public String getLoginPage()
	{
		return loginPage;
	}
	
	/**
	 * A handler's port acts as a bit set, where 0 means not flag-sensitive. With flags unset, only
	 * port 0 matches and positive or negative ports fail. With flags set, port 0 or any shared bit
	 * matches: port 4 with flags 6 matches, port 8 does not.
	 */
	protected boolean matchesFlags(BaseHandler bh)
	{
		// bh is the handler associated w/ the requested servlet
		if (flags == MODE_NONE)
		{
			// the handler is flag sensitive, but the flag is not set
			if (bh.getPort() > 0)
				return false;
			else
			{
				// only a handler that is not flag-sensitive matches when the flag is not set
				return bh.getPort() == 0;
			}
		}
		else
		{
			// if the flag is set and the handler is not flag-sensitive
			// the handler matches
			int port;
			if ((port = bh.getPort())==0)
				return true;
			else
			{
				if (flags == MODE_NONE)
					return false;
				else
				{
					return (port & flags) >0;
				}
			}
		}
	}

	/**
	 * Loads the class named by DEFAULT_VALUE, creates it with its no-argument constructor and
	 * calls a method with a decoded name that takes the request and a URL. A String result is
	 * returned. Any other result, or any caught reflective failure, gives null after logging.
	 */
	private String invokeRedirectResolver(HttpServletRequest hsr, String url)
	{
		String resolver=DEFAULT_VALUE;
		Object lr=null;
		Class lrClass;
		try
		{
			lrClass = Class.forName(resolver);
			lr = lrClass.newInstance();
			String methodName=StringDecoder.decode("");
			Class[] parameterTypes={HttpServletRequest.class, String.class};					 
			
			Method m=lr.getClass().getMethod(methodName, parameterTypes);
			// An exception thrown inside the resolver arrives wrapped as InvocationTargetException
			// and is logged, not rethrown.
			Object resultObj=m.invoke(lr, hsr, url);
			if (resultObj instanceof String)
				return (String)resultObj;
			else
				return null;
		}
		catch (ClassNotFoundException e)
		{
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		catch (InstantiationException e)
		{
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		catch (NoSuchMethodException e)
		{
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		catch (InvocationTargetException e)
		{
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		return null;
	}
	
	/** Stores the reroute target and the current path as request attributes,
	 *  then processes the request.
	 */
	public void forward2(String reroute, HttpServletRequest req, HttpServletResponse resp)
	{			
		// Both attributes are set before logParameters runs. That method reads the plain-literal
		// attribute back when requestValue is empty.
		req.setAttribute(StringDecoder.decode(""), reroute);
		req.setAttribute("", requestValue);
		logParameters(req, resp);
	}
	
	/**
	 * Runs the gate for one request: work out the path, refuse blocked clients, pick the handler,
	 * then choose between login, a flag-mismatch view, or running the handler.
	 */
	@Override
	public void logParameters(HttpServletRequest req, HttpServletResponse resp)
	{
		super.logParameters(req, resp);

		String configDir=ServerConfig.getInstance().getConfigDir();
		if (PerfLog.isDebugEnabled2(DEFAULT_VALUE))
			PerfLog.logAt(10000, DEFAULT_VALUE, req.getSession().getId() + StringDecoder.decode("") + ClientAddressResolver.getClientAddress(req) + StringDecoder.decode("") + req.getQueryString());
		
		
		// Filled only when empty, so a value already held by this object is reused. A servlet path
		// other than the config directory gives the path minus its first character. Otherwise a
		// setting supplies the default, and a request attribute overrides both.
		if (requestValue == null || requestValue.length() == 0)
		{
			String path = req.getServletPath();
			if (path != null && !path.equals(DEFAULT_MARKER+configDir))
				requestValue = path.substring(1);
			else
				requestValue = ServerSettings.getInstance().getString(StringDecoder.decode(""), DEFAULT_VALUE);
	
			if (req.getAttribute("") != null)
				requestValue = (String)req.getAttribute("");
		}

		// !! Perform blocking check 
		if (ServletRegistry.getInstance().isDebugMode())
		{
			// Check if the client is blocked
			if (HitBlocklist.getInstance().isBlocked(req.getRemoteAddr()))
			{
				try
				{
					resp.sendError(HttpServletResponse.SC_FORBIDDEN);	// Send a FORBIDDEN error
 				}    
				catch(IOException exception)
				{    
					PerfLog.logAt(20000, this, StringDecoder.decode("") + req.getRemoteAddr() + StringDecoder.decode("") + exception.getMessage() );
				}
				
				// The blocklist is consulted only in debug mode. A blocked client returns here
				// even if sendError failed, so it never reaches handler resolution.
				return;
			}
		}
		
		
		// Resolved before the flag check because matchesFlags needs the handler's port. An
		// ErrorPageAction result is only logged and goes through the same checks.
		BaseHandler bh=ServletRegistry.getInstance().resolveHandler(this, requestValue, req, resp);
		PerfLog.logAt(10000, DEFAULT_VALUE, bh.getPort() + StringDecoder.decode("") + flags + StringDecoder.decode("") + bh.getClass().getName());
		if (bh instanceof ErrorPageAction)
		{
			ErrorPageAction epa=(ErrorPageAction)bh;
			PerfLog.logAt(10000, DEFAULT_VALUE, StringDecoder.decode("") + epa.getMessage());
		}
		
		boolean matchesFlags=matchesFlags(bh);
		
		// The presence of this decoded request attribute forces a match whatever the handler's
		// port.
		if (req.getAttribute(StringDecoder.decode(""))!=null)
			matchesFlags=true;
		
		if (matchesFlags==false && flags==MODE_NONE)
		{
			// do login processing only if the token parameter is absent
			boolean doLogin=req.getParameter(StringDecoder.decode("")) == null;
			
			final boolean propertyMatches=System.getProperty(StringDecoder.decode(""), DEFAULT_VALUE).equalsIgnoreCase(StringDecoder.decode(""));
            
			if (req.getParameter(StringDecoder.decode(""))!=null && req.getParameter(StringDecoder.decode("")).equals(DEFAULT_VALUE))
			{
				if (propertyMatches || NetworkAddresses.isLocalAddress(req.getRemoteAddr()))
					doLogin = false;
			}
			
			// Skipped login or disabled OAuth both lead to the local login view. Only an
			// OAuth-enabled request with login pending tries the resolver.
			if (doLogin==false || OAuthConfig.getInstance().isEnabled()==false)
			{
				redirectToLogin(req, resp, configDir);
				return;					
			}
			else
			{
				String redirectUrl=null;
				
				try
				{
					// A non-null URL ends the request with a redirect. A null result or any thrown
					// error falls through to the session check.
					redirectUrl=invokeRedirectResolver(req, "");
					
					if (redirectUrl != null)
					{
						resp.sendRedirect(redirectUrl);
						return;
					}
				}
				catch (Throwable e)
				{
					PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getClass().getName() + StringDecoder.decode("") + e.getMessage());
				}
				
				// OAuthRedirectHandler.authenticate stores its user under the same plain literal
				// key. Without that attribute the request still goes to the login view. With it, a
				// fixed decoded handler replaces the requested one.
				if (req.getSession().getAttribute("") == null)
				{
					PerfLog.logAt(30000, this, StringDecoder.decode(""));
					redirectToLogin(req, resp, configDir);
					return;					
				}
				else
				{
					// Proceed with normal login processing for this request
					bh=ServletRegistry.getInstance().resolveHandler(this, StringDecoder.decode(""), req, resp);
				}
			}
		}
		else if (matchesFlags==false && flags>MODE_NONE)
		{
			// Flags are set but do not cover the handler's port, so a view is shown and the
			// handler never runs.
			showView(StringDecoder.decode(""), req, resp);
			return;
		}

		Connection con=null;
		try
		{
			// A connection is taken only when the proxy is enabled and the decoded setting is
			// present; otherwise the handler gets null. A failure to get one is logged, and the
			// handler runs without a connection.
			if (ServerConfig.getInstance().isProxyEnabled() && !(ServerSettings.getInstance().isUnset(StringDecoder.decode(""))))
				con=ConnectionPool.getInstance().getConnection();
			bh.setConnection(con);
		}
		catch (SQLException e)
		{
			bh.setConnection(null);
			PerfLog.logAt(30000, this, StringDecoder.decode("") + e.getMessage());
		}
		
		
		try
		{
			bh.checkAccess();
			// Runs only after checkAccess returns normally. An exception from either call is
			// logged and not rethrown.
			SessionInvalidator.getInstance().logoutIfMatched(req);
		}
		catch(Exception x)
		{
			PerfLog.logAt(40000, this, x.getMessage(), x);
		}
		finally
		{
			// The finally block returns the connection to the pool whether or not the handler
			// threw.
			if (bh.getConnection() != null)
				ConnectionPool.getInstance().releaseConnection(con);
		}
	}
	
	private boolean containsKeyword(String headerValue)
	{
		// The header is lower-cased once, so each decoded keyword is found as a substring
		// regardless of the header's case. A single hit is enough.
		headerValue = headerValue.toLowerCase();
		if ( headerValue.indexOf(StringDecoder.decode("")) >=0 || 
				(headerValue.indexOf(StringDecoder.decode(""))>=0) ||
				(headerValue.indexOf(StringDecoder.decode(""))>=0) ||
				(headerValue.indexOf(StringDecoder.decode(""))>=0) ||
				(headerValue.indexOf(StringDecoder.decode(""))>=0) ||
				(headerValue.indexOf(StringDecoder.decode(""))>=0) ||
				(headerValue.indexOf(StringDecoder.decode(""))>=0) ||
				(headerValue.indexOf(StringDecoder.decode(""))>=0) ||
				(headerValue.indexOf(StringDecoder.decode(""))>=0) ||
				(headerValue.indexOf(StringDecoder.decode(""))>=0)
		)
		{
			return true;
		}
		else
			return false;
	}
	
	public LoginMode getMode()
	{
		return mode;
	}
	
	public int getFlags()
	{
		return flags;
	}

	public void setMode(LoginMode mode)
	{
		this.mode=mode;
	}
	
	public void setLoginPage(String page)
	{
		this.loginPage=page;
	}
	
	// Remembers the requested URI and forwards to the matching view
	private void redirectToLogin(HttpServletRequest req, HttpServletResponse resp, String configDir)
	{
		// When a query string is present it is appended after a decoded separator, so the session
		// keeps the full original request.
		String redirectValue= req.getRequestURI();

		if (req.getQueryString()!=null)
			redirectValue += StringDecoder.decode("") + req.getQueryString();

		req.getSession().setAttribute(StringDecoder.decode(""), redirectValue);

		// Combines the config directory with requestValue, so logParameters must have resolved
		// requestValue before this runs.
		req.setAttribute(StringDecoder.decode(""), configDir + StringDecoder.decode("") + this.requestValue);

		if (ServerSettings.getInstance().getString(StringDecoder.decode(""), StringDecoder.decode("")).equals(DEFAULT_VALUE))
			req.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));

		// The view chosen depends on isLoggedIn, which can itself write the session when the login
		// parameter matches.
		if (isLoggedIn(req))
		{
			forward(StringDecoder.decode(""), req, resp);
		}
		else
			forward(StringDecoder.decode(""), req, resp);
	}
}
