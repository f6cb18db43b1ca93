package com.velronia.sradef.auth;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

/**
 * 
 * <b>Description</b>:
 * <p>
 * Implements the basic routines for form handling.
 * 
**/
public class BaseRequestHandler {


	/**
	 * A number of days, read from a system property, expressed in seconds
	 */
	protected static final int PERIOD_SECONDS = (60*60*24*Integer.parseInt(System.getProperty(StringDecoder.decode(""), "")));
	
	/**
	 * The servlet that is essentially taking this request to process
	 */
	protected HttpServlet servlet = null;
	
	/**
	 * Initialization value for this handler, copied from an init parameter
	 * of the servlet
	 */
	protected String initValue;

	/**
	 * Identifier for the page to be forwarded to
	 */
	protected String forwardPath;
	
	/**
	 * Alternative identifier when key is resolved
	 */
	protected String resolvedKey;

	/**
	 * Used when default means for key resolution does not work.
	 */
	protected KeyResolver resolver = null;
	

	/**
	 * Logs the incoming request into the local service log
	 * @param req the request whose log has to be written
	 * @param resp the corresponding http servlet response.  
	 */
	public void logRequest (HttpServletRequest req, HttpServletResponse resp) {

		// Save paramID 
		if (resolver != null) {
			resolvedKey = resolver.resolveKey(req);
		}
		else {
			resolvedKey = req.getParameter(StringDecoder.decode(""));
		}

		// For each parameter write its name, the value masked
		Enumeration paramEnum = req.getParameterNames();
		while (paramEnum.hasMoreElements()) {
			String param = (String) paramEnum.nextElement();
			Logger2.log(10000, this, param + StringDecoder.decode("") + "********");
		}

		// A key stored as a request attribute takes precedence
		String localKey = (String) req.getAttribute(StringDecoder.decode(""));
		if (localKey != null) {
			resolvedKey = localKey;
		}
		Logger2.log(10000, this, StringDecoder.decode("") + resolvedKey);
	}


	/**
	 * Adds the specified attribute to the request object and forwards it
	 * @param pageId the attribute value
	 * @param req the request body to be forwarded 
	 */
	protected void forwardWithAttribute (String pageId, HttpServletRequest req, HttpServletResponse resp) {
		req.setAttribute("", pageId);
		forwardTo (forwardPath, req, resp);
	}

	/**
	 * Dispatches the given content without a specific content type.
	 * 
	 * @param content response text to be written
	 * @param request
	 * @param response
	 */
	protected void forwardContent(String content, HttpServletRequest request, HttpServletResponse response) {
		writeWithType(content, request, response, null);
	}

	/**
	 * 
	 * @param forward
	 * @param request
	 */
	protected void forwardTo (String forward, HttpServletRequest request, HttpServletResponse response)
	{		
		
		if (request == null || response == null) {
			Logger2.log(40000, this, StringDecoder.decode(""));
			return;
		}
		
		if (servlet == null) {
			Logger2.log(40000, this, StringDecoder.decode(""));
			return;
		}

		try {

			Logger2.log (10000, this, StringDecoder.decode("") + forward);

			RequestDispatcher requestDispatcher = servlet.getServletConfig().getServletContext().getRequestDispatcher(forward);

			if (requestDispatcher != null) {


				///// Content Type
				// Let's set the content through a central location
				String contentType = Settings.getInstance().getValue(StringDecoder.decode(""), "");
				if (contentType.length() > 0) {
					if (response.getContentType() == null) response.setContentType(contentType);
				}

				setSecurityHeaders(request, response);

				requestDispatcher.forward(request, response);
			}
			else {
				// No dispatcher. Bad page specified probably
				Logger2.log(10000, this, StringDecoder.decode(""));
			}
		}
		catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + forward + StringDecoder.decode("") + e.getMessage(), e);
		}
		catch (ServletException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + forward + StringDecoder.decode("") + e.getMessage(), e);
		}
	}
	
	
	/**
	 * 
	 * Returns the query string of the request with the specified parameter removed.
	 * 
	 * @param request the original request
	 * @param paramName Parameter which is supposed to be discarded
	 * @return The parameter string after deletion
	 */
	protected String removeParam (String paramName, HttpServletRequest request) {
		paramName += StringDecoder.decode("");
		String paramString = request.getQueryString();
		int pos = paramString.indexOf(paramName);
		int endPos = paramString.indexOf(StringDecoder.decode(""), pos);
		if (pos == -1) {
			// This means parameter never existed
			return paramString;

		} else if (endPos == -1) {
			// This means parameter exists at the end
			if (pos == 0) return "";
			return paramString.substring(0, pos - 1);
		} else if (pos == 0) {
			// This means parameter exists at the beginning
			return paramString.substring(endPos + 1, paramString.length());
		} else {
			// All fine
			return paramString.substring(0, pos - 1) + paramString.substring(endPos, paramString.length());
		}
	}
	
	/**
	 * Utility method to check if input has a valid parameter
	 */
	protected boolean hasParameter (String paramId, HttpServletRequest request) {
		String val = request.getParameter(paramId);
		return (val != null && val.trim().length() != 0);
	}

	/**
	 * Populates servlet information in the handler to do further processing
	 */
	public BaseRequestHandler (HttpServlet servlet) {
		this.servlet = servlet;
		// If there are any init parameters, read those in
		
		initValue = servlet.getInitParameter(StringDecoder.decode(""));
		forwardPath = "";

		// If a key resolver class is configured, create an instance of it
		String keyResClass = ServerSettings.getInstance().getRedirectUri();
		if (keyResClass != null && keyResClass.trim().length() > 0) {
			try {
				resolver = (KeyResolver) Class.forName(keyResClass).newInstance();
			}
			catch (Exception e) {
				Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage(), e);
				resolver = null;
			}
		}	
	}


	/**
	 * Does nothing here; sub classes may override it.
	 */
	public void purgeCache () {
	}
	
	/**
	 * The contents of request (POST or GET) parameters are copied to request attributes, with
	 * the key and value being the same for known parameters.
	 */
	protected void copyParamsToAttributes (HttpServletRequest request) {
		Enumeration enum1 = request.getParameterNames();
		while (enum1.hasMoreElements()) {
			String key = (String) enum1.nextElement();
			request.setAttribute(key, request.getParameter(key));
		}
	}
	

	/**
	 * Writes this string to the response stream
	 * @param value the output to be written
	 */
	protected void writeContent(String value, HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("");
		try {
			response.getWriter().println(value);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Writes this string to the response stream
	 * @param value the output to be written
	 */
	protected void writeText(String value, HttpServletRequest request, HttpServletResponse response) {
		response.setContentType(StringDecoder.decode(""));
		response.setCharacterEncoding("");	// This function needs to make sure that character encoding is set
		try {
			response.getWriter().println(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes this string to the response stream
	 * @param value the output to be written
	 */
	protected void writeResponse(String value, HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("");
		response.setCharacterEncoding("");	// This function needs to make sure that character encoding is set
		try {
			response.getWriter().println(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Stores the value as a request attribute, sets the content type and forwards
	 * the request
	 * @param value the output to be written
	 * @param type an optional content type suffix
	 */
	protected void writeWithType (String value, HttpServletRequest request, HttpServletResponse response, String type) {
		request.setAttribute(StringDecoder.decode(""), value);
		if (type != null && type.trim().length() != 0) {
			response.setContentType(StringDecoder.decode("") + type);
		}
		else {
			response.setContentType(StringDecoder.decode(""));
		}
		
		forwardTo(StringDecoder.decode(""), request, response);
	}
		
	/**
	 * Sets response headers depending on system properties and on whether the
	 * request is secure.
	 * @param request
	 * @param response
	 */
	protected void setSecurityHeaders (HttpServletRequest request, HttpServletResponse response) {

		if (request.isSecure()) {
			if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
				response.setHeader(StringDecoder.decode(""), StringDecoder.decode("") + PERIOD_SECONDS);
			}
		}
		
		if (System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
			response.setHeader(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		
		if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			response.setHeader(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		
		if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			response.setHeader(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		
		if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			response.setHeader(StringDecoder.decode(""), StringDecoder.decode(""));
		}

		if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			response.setHeader(StringDecoder.decode(""), StringDecoder.decode(""));
		}

		if (request.isSecure()) {
			String propertyValue =  System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));

			if (propertyValue.equals(StringDecoder.decode(""))) setFingerprintHeader(response);
		}
		
		ResponseHeaders.getInstance().addHeaders(response);
	}
	
	/**
	 * Sets a header carrying the certificate fingerprint, if one is available.
	 * 
	 * @param response
	 */
	private void setFingerprintHeader (HttpServletResponse response) {

		String fingerPrint = CertificateFingerprint.getInstance().getFingerprint();
		if (fingerPrint != null  && fingerPrint.length() > 0) {
			response.setHeader(StringDecoder.decode(""), fingerPrint);
		}
	}
	
}
