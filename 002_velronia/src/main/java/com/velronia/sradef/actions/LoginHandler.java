/*
 * Handles a login request and decides whether to resume a pending two-factor login or run a fresh
 * credential check. The fresh check takes credentials from request parameters, an SSO resolver
 * stored in the session, or an encrypted token. It applies optional IP and account blocks and
 * validates the user through UserManager, and it may send a two-factor code. Everything ends in
 * finishLogin, which either parks the credentials in the session until the code arrives or renews
 * the session and redirects. All steps share the request, response and dispatcher fields inherited
 * from BaseHandler, and the dispatcher's two-factor state decides which branch finishLogin takes.
 */
package com.velronia.sradef.actions;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.auth.TwoFactorState;
import com.velronia.sradef.config.UserManager;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.LoginAttemptTracker;
import com.velronia.sradef.util.RequestFilterHolder;
import com.velronia.twofactor.TwoFactorEntry;
import com.velronia.sradef.actions.TwoFactorMethod;
import com.velronia.twofactor.TwoFactorStore;
import com.velronia.util.ByteEncoder;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileCipher2;

import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.HashUtil;
import com.velronia.util.Tokenizer;
import com.velronia.w.callbacks.RequestResolver;
import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.report.BlockManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class LoginHandler extends BaseHandler {

	/**
	 * Read once when the class loads and used both to encrypt and to decrypt login tokens, so
	 * changing the property makes every earlier token undecodable.
	 */
	private static final String secretKey = System.getProperty(unnamed.A.j(""), HashUtil.hashUtf8(unnamed.A.j("")));
	
	private static final String emptyValueD = "";
	private static final String emptyValueK = "";
	
	public boolean finishLogin(boolean resetConfig, int userLevel, String username, 
			String password, String basePath) {
		
		// if two-factor has started, then we don't start a session yet...
		dispatcher.setLoginPage(username);
		
 		// While a code is outstanding, no session is started. The login data is kept as strings
 		// because resumeSession reads it back with String casts and parses the level with
 		// Integer.parseInt.
 		if (dispatcher.getTwoFactorState() == TwoFactorState.CODE_SENT || dispatcher.getTwoFactorState() == TwoFactorState.PENDING) {

			request.getSession().setAttribute(unnamed.A.j(""), username);
			request.getSession().setAttribute(unnamed.A.j(""), password);
			request.getSession().setAttribute(unnamed.A.j(""), userLevel+"");
			request.getSession().setAttribute(unnamed.A.j(""), basePath+"");
			request.getSession().setAttribute(unnamed.A.j(""), resetConfig+"");
			PerfLog.logAt(10000, unnamed.A.j(""), unnamed.A.j("") + username);
			redirectAfterError();
			return true;
		}
		
		dispatcher.setFlags(userLevel);
		
		// Recorded as a successful attempt only after the two-factor branch above has returned, so
		// a login that is still waiting for its code is not counted yet.
		LoginAttemptTracker.getInstance().onLoginAttempt(request, username, password, true);
		
		// No problem occurred during login
		renewSession();
		request.getSession().setAttribute("", username);
		request.getSession().setAttribute("", userLevel);
		if(resetConfig) {
			request.setAttribute(unnamed.A.j(""), emptyValueD);
			forward(unnamed.A.j(""));
			return true;
		}
		// Let the dispatcher process the login redirect
		dispatcher.isLoggedIn(request);
		if (RequestFilterHolder.getInstance().handle(dispatcher, request, response)) {
			return true; // Login Filter handled request
		}
		// The target is chosen in priority order: a session attribute, then a request parameter
		// accepted only if isLocalRedirect passes, then basePath joined with a configured setting.
		String url = (String)request.getSession().getAttribute(unnamed.A.j("")); // Primary setting
		if(url == null) { // Secondary setting
			url = request.getParameter("");
			if(url != null && !isLocalRedirect(url)) {
				url = null;
			}
			if(url == null) { // Default setting
				url = basePath + unnamed.A.j("") + ServerSettings.getInstance().getString(unnamed.A.j(""), emptyValueD);
			}
		}
		if (request.getSession().getAttribute("") != null) {
			if (request.getSession().getAttribute("").equals(unnamed.A.j(""))) {
				url = basePath + unnamed.A.j("");
			}
		}
		PerfLog.logAt(10000, this, new StringBuilder( unnamed.A.j("") + url).toString() == null ? unnamed.A.j("") : url);
		try { 
			if (url.endsWith(unnamed.A.j(""))) {
				url = unnamed.A.j("");
			}
			// An IOException is only logged, and the method still returns true like every other
			// path here.
			response.sendRedirect(url); 
		} catch (IOException ex) { PerfLog.logAt(30000, this, ex.getMessage()); }
		return true;
	}
	
	/**
	 * Completes a login that finishLogin parked. If any of the five parked values is missing, for
	 * example because the session was replaced, it falls back to a full authenticate.
	 */
	private boolean resumeSession() {
		String username = (String) request.getSession().getAttribute(unnamed.A.j(""));
		String password = (String) request.getSession().getAttribute(unnamed.A.j(""));
		String userLevel = (String) request.getSession().getAttribute(unnamed.A.j(""));
		String basePath = (String) request.getSession().getAttribute(unnamed.A.j(""));
		String doConfig = (String) request.getSession().getAttribute(unnamed.A.j(""));
		if (username ==  null || password == null || userLevel == null || basePath == null || doConfig == null) {
			authenticate();
			return true;
		}
		
		String code = request.getParameter(unnamed.A.j(""));
		// Without a code, the user is sent back with an error attribute and the parked values stay
		// in the session for the next try.
		if (code == null) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			PerfLog.logAt(10000, unnamed.A.j(""), new StringBuilder(unnamed.A.j("")).append(username).toString());
			redirectAfterError();
			return true;
		}
		
		boolean result = TwoFactorStore.getInstance().verify(request, username, code);
		if (result) {
			PerfLog.logAt(10000, unnamed.A.j(""), new StringBuilder(unnamed.A.j("")).append(username).toString());
			// The state is set to VERIFIED before finishLogin, so its two-factor check fails and
			// the login completes instead of being parked again.
			dispatcher.setTwoFactorState(TwoFactorState.VERIFIED);
			// The level and config flag come back from the strings finishLogin stored. The flag is
			// compared case-insensitively against the text of the original boolean.
			return finishLogin(doConfig.equalsIgnoreCase(unnamed.A.j("")), Integer.parseInt(userLevel), username, password, basePath);
		} else {
			PerfLog.logAt(10000, unnamed.A.j(""), new StringBuilder(unnamed.A.j("")).append(username).toString());
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			redirectAfterError();
			return true;
		}
	}
	
	
	/**
	 * Reverses encodeToken. It decodes the bytes, decrypts with secretKey and splits on
	 * tokenDelimiter, and it fills the buffers only when exactly three parts exist and the expiry
	 * test passes. No URL decoding is done here because getParameter already returns the decoded
	 * value.
	 */
	private static boolean decodeToken(String token, StringBuffer username, StringBuffer password) {
		
		if (token == null || token.isEmpty()) {
			return false;
		}
		
		try {
			String decoded = new String(ByteEncoder.decode(token.toCharArray()), "");
			decoded = FileCipher2.decryptWithPassword(decoded, secretKey);
			
			Tokenizer tkn = new Tokenizer(decoded, tokenDelimiter);
			if (tkn.countTokens() != 3) {
				return false;
			}
			
			long expiry = Long.parseLong(tkn.getToken(2));
			
			// For example, an expiry of now plus 60000 is accepted for one minute, while 0 or any
			// past time is rejected.
			if ((expiry > 0 && expiry > System.currentTimeMillis()) || expiry == -1) { // -1 means: We don't want a token to expire, hence valid all the time
				username.append(tkn.getToken(0));
				password.append(tkn.getToken(1));
				return true;
			}
			return false;
		}catch(Exception ex) {
			PerfLog.logAt(10000, unnamed.A.j(""), ex.getMessage());
		}
		
		return false;
	}
	
	private static final String tokenDelimiter = "^^^^^^^^";

	/**
	 * Builds the plaintext username, delimiter, password, delimiter, expiry, encrypts it with
	 * secretKey, then encodes and URL-encodes it. The password parameter is reused to hold the
	 * ciphertext. For example, an expiry of System.currentTimeMillis() plus 3600000 gives a token
	 * that decodeToken accepts for an hour.
	 */
	public static String encodeToken(String username, String password, long expiry) throws ErrorCodeException {
		password = FileCipher2.encryptWithPassword(username + tokenDelimiter + password + tokenDelimiter + expiry, secretKey);
		// Encode and URLEncode
		String encoded = unnamed.A.j("");
		try {
			encoded = new String(ByteEncoder.encode(password.getBytes("")));
			encoded = URLEncoder.encode(encoded, "");
		}catch (UnsupportedEncodingException ex) {/* This exception is not expected to happen */}
		return encoded;
	}
	
	/**
	 * Accepts a URI with neither scheme nor authority, such as "/app/home". Otherwise the host
	 * must equal the request's server name, ignoring case, and the scheme must be http or https.
	 * Input that cannot be parsed is refused.
	 */
	private boolean isLocalRedirect(String target) {
		try {
			URI uri = new URI(target);
			if (uri.getScheme() == null && uri.getRawAuthority() == null) {
				return true;
			}
			String scheme = uri.getScheme();
			String host = uri.getHost();
			return host != null && host.equalsIgnoreCase(request.getServerName())
					&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
		} catch (URISyntaxException ex) {
			return false;
		}
	}
	
	/**
	 * Gives the user a new session while keeping its data. Attributes must be copied out before
	 * invalidate, because the old session's attributes are gone afterwards, and the later
	 * getSession calls create the new session they are restored into.
	 */
	private void renewSession() {
        Enumeration<?> attrs = request.getSession().getAttributeNames();
        Hashtable<String, Object> vars = new Hashtable<String, Object>();
        String param;
        while (attrs.hasMoreElements()) {
        	param = (String) attrs.nextElement();
        	vars.put(param, request.getSession().getAttribute(param));
			PerfLog.logAt(10000, this, new StringBuilder( unnamed.A.j("") + param).toString());
		}

        request.getSession().invalidate();

        attrs = vars.keys();
        while (attrs.hasMoreElements()) {
        	param = (String) attrs.nextElement();
        	request.getSession().setAttribute(param, vars.get(param));
			PerfLog.logAt(10000, this, new StringBuilder( unnamed.A.j("") + param).toString());
		}
	}
	
	/**
	 * Forwards to one of two targets depending on whether the dispatcher reports the request as
	 * logged in.
	 */
	private void redirectAfterLogin() {
		// If the dispatcher to handle login redirect hits true on handleLoginRedirect, simply return after it
		if(dispatcher.isLoggedIn(request)) {
			forward(unnamed.A.j(""));
			return;
		}
		forward(unnamed.A.j(""));
	}


	@Override
	public boolean checkAccess() {
		// Resume a pending two-factor login if requested
		String sl = request.getParameter(unnamed.A.j(""));
		// A single parameter value selects the two-factor resume path, and anything else,
		// including a missing parameter, runs a full authentication.
		if(sl != null && sl.equals(unnamed.A.j(""))) {
			return resumeSession();
		}else {
			return authenticate();
		}
	}
	
	private boolean authenticate() {
		String username = request.getParameter("uid");
		String password = request.getParameter("");
		
		// The alternate parameter is only decoded when uid is absent, so an explicit uid always
		// wins.
		if(request.getParameter(unnamed.A.j("")) != null && username == null){
			username = FileUtils2.decodeParameter(request.getParameter(unnamed.A.j("")));
		}

		String basePath = ServerConfig.getInstance().getContextPath();
		
		RequestResolver resolver = null;
		// Use the SSO user name available in the session
		if(username == null && request.getSession().getAttribute("") != null) {
			resolver = (RequestResolver) request.getSession().getAttribute("");
			username = resolver.getDefaultFile();
			password = unnamed.A.j("");
		}
		
    	String token;
		// A token is only consulted when no user name or password came from any earlier source. A
		// uid without a password therefore skips the token and ends in the error branch.
		if ((token = request.getParameter(unnamed.A.j(""))) != null && username == null && password == null) {
			StringBuffer u = new StringBuffer();
			StringBuffer p = new StringBuffer();
			if (decodeToken(token, u, p)) {
				username = u.toString();
				password = p.toString();
			}
		}
		

		// Both block checks are switched on by system properties. They differ only in the property
		// they read and the last argument to isBlocked.
		boolean removeRedundantBlocked = System.getProperty(unnamed.A.j(""), unnamed.A.j("")).equalsIgnoreCase(unnamed.A.j(""));
		
		// Check if IP is blocked
		if (removeRedundantBlocked &&
				BlockManager.getInstance().isBlocked(ClientAddressResolver.getClientAddress(request), false, 6)) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			redirectAfterLogin();
			PerfLog.logAt(20000, this, unnamed.A.j("")+ ClientAddressResolver.getClientAddress(request) + unnamed.A.j(""));
			return true;
		}
		if (System.getProperty(unnamed.A.j(""), unnamed.A.j("")).equalsIgnoreCase(unnamed.A.j("")) &&
				BlockManager.getInstance().isBlocked(ClientAddressResolver.getClientAddress(request), false, 5)) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			redirectAfterLogin();
			PerfLog.logAt(20000, this, unnamed.A.j("")+ ClientAddressResolver.getClientAddress(request) + unnamed.A.j(""));
			return true;
		}
		
		// Credentials must be non-null with a non-blank user name. The name is then trimmed and
		// lowercased, so "  Alice " becomes "alice" for every later lookup.
		if(username != null && password != null && username.trim().length() != 0) {
			username = username.toLowerCase().trim();
			if (PerfLog.isDebugEnabled2(unnamed.A.j(""))) { // Will only log if debug2 is enabled
				PerfLog.logAt(10000, unnamed.A.j(""),
						unnamed.A.j("")+ ClientAddressResolver.getClientAddress(request) + unnamed.A.j("") + username + unnamed.A.j("") + "********" + unnamed.A.j(""));
			}
			
			// If for empty password, configuration is not to permit it, we generate a random password
			if(password.trim().length() == 0 && ! ServerSettings.getInstance().getBoolean(unnamed.A.j(""))) {
				// A blank password is replaced by a 10-character random string, so the blank value
				// is never passed to getUserLevel unless the setting allows it.
				password = FileUtils2.randomString(10);
			}
			boolean resetConfig = UserManager.getInstance().resetConfiguration("", unnamed.A.j(""), false);
			
			// Check if user is blocked while the field is not empty...
			if (removeRedundantBlocked && LoginAttemptTracker.getInstance().checkHandlers(request, username, password)) {
				request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
				redirectAfterLogin();
				return true;
			}
			
			// A level of -1 marks a failed check. It is recorded as a failed attempt, and its
			// message may be replaced by a generic one when a setting is off.
			int userLevel = UserManager.getInstance().getUserLevel(username, password, request);
			if(userLevel == -1) {
				LoginAttemptTracker.getInstance().onLoginAttempt(request, username, password, false);
				String msg = (String) request.getAttribute("");
				if(msg == null) {
					msg = unnamed.A.j("");
				}
				if(! ServerSettings.getInstance().getBoolean("")) {
					msg = unnamed.A.j("");
				}
				request.setAttribute(unnamed.A.j(""), msg);
				redirectAfterLogin();
				return true;
			}
			// Writes a default for this setting only when the key is absent, then persists it. A
			// CheckedWrapperException is ignored.
			if(!ServerSettings.getInstance().hasKey("")) {
				try {
					ServerSettings.getInstance().setValue("", unnamed.A.j(""), (short) 4);
					ServerSettings.getInstance().save();
				}catch(CheckedWrapperException b) {/* Not expected */}
			}

			// When this session attribute is present, the whole two-factor step is skipped.
			boolean tfc =  request.getSession().getAttribute("") != null;
			// Kickoff 2FA
			if (System.getProperty(unnamed.A.j(""), unnamed.A.j("")).equals(unnamed.A.j("")) && !tfc) {
				TwoFactorEntry tf = TwoFactorStore.getInstance().getEntry(username);
				
				// Auto-register if that has been the choice
				if(tf == null && ServerSettings.getInstance().getBoolean("")) {
					if(ServerSettings.getInstance().getBoolean("")) {
						if(userLevel == 1) {
							PerfLog.logAt(10000, unnamed.A.j(""), new StringBuilder(unnamed.A.j("")).append(username).toString());
							
							request.getSession().setAttribute("", unnamed.A.j(""));
						}
					}else {
						String secret = TwoFactorStore.getInstance().getPrimaryHandler().getDestination(username);
						if(secret != null) {
							tf = new TwoFactorEntry();
							tf.setVerified(true);
							tf.setSecret(secret);
							tf.setMethod(TwoFactorMethod.PRIMARY);
							tf.setUserId(username);
							TwoFactorStore.getInstance().addEntry(tf);
							TwoFactorStore.getInstance().save();
						}
					}
				}
				// A code is sent only for a verified entry whose expiry is already past. Setting
				// CODE_SENT here makes finishLogin park the login instead of completing it.
				if (tf != null && tf.isVerified() && (tf.getExpiry() < System.currentTimeMillis())) {
					TwoFactorStore.getInstance().sendCode(request, tf);
					this.dispatcher.setTwoFactorState(TwoFactorState.CODE_SENT);
					request.getSession().setAttribute(unnamed.A.j(""), tf.getMethodLabel());
					request.getSession().setAttribute(unnamed.A.j(""), tf.getDestination());
					PerfLog.logAt(10000, unnamed.A.j(""), new StringBuilder(unnamed.A.j("")).append(username).append(unnamed.A.j("")).append(tf.getDestination()).append(unnamed.A.j("")).append(tf.getMethodLabel()).toString());
				}
			} 
			return finishLogin(resetConfig, userLevel, username, password, basePath);
		}else {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			redirectAfterLogin();
			return true;
		}
	}
	
	/**
	 * Structured like redirectAfterLogin, but used on the two-factor paths to send the user back
	 * with the request attribute that explains the outcome.
	 */
	private void redirectAfterError() {
		// If the dispatcher to handle login redirect hits true on handleLoginRedirect, simply return after it
		if(dispatcher.isLoggedIn(request)) {
			forward(unnamed.A.j(""));
			return;
		}
		forward(unnamed.A.j(""));
	}
}
