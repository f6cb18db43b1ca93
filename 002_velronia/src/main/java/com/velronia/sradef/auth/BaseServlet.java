package com.velronia.sradef.auth;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

/**
 * This class provides some common functions that are reused by servlets.
 */
public class BaseServlet {

	protected  HttpServlet servlet;
	protected String initValue;
	protected String viewPath;

	protected String requestValue;
	
	/** optional helper, created from the class name in the server config, that computes the request value */
	protected LoginUrlBuilder handler;

	private void addCustomHeader(HttpServletResponse response) {
		String digest = TrustStoreDigest.getInstance().getDigest();
		if (digest != null && digest.length() > 0) {
			response.setHeader(StringDecoder.decode(""), digest);
		}
	}

	/**
	 * Helper method to check whether a parameter with the specified name exists in the servlet request.
	 * 
	 * @param name of the parameter to check
	 * @param request servlet request object to look into
	 * @return true if this parameter exists in the servlet request
	 */
	protected boolean hasParameter(String name, HttpServletRequest request) {
		String value = request.getParameter(name);
		if (value != null && value.trim().length() != 0 ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Forward the webpage to the specified view.
	 * 
	 * @param target
	 *            String
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @param contentType
	 *            the content type to be used to send the response back the client. If null or 0 length, a default is used.
	 */
	protected void forwardView(String target, HttpServletRequest request, HttpServletResponse response, String contentType) {
		request.setAttribute(StringDecoder.decode(""), target);
		if (contentType != null && contentType.trim().length() != 0) {
			response.setContentType(StringDecoder.decode("") + contentType); //NON-NLS
		} else {
			response.setContentType(StringDecoder.decode("")); //NON-NLS
		}
		forward(StringDecoder.decode(""), request, response);
	}

	/** Creates a new instance bound to the given servlet */
	public BaseServlet(HttpServlet servlet_) {
		this.servlet = servlet_;
		initValue = servlet_.getInitParameter(StringDecoder.decode(""));
		viewPath = "";
		
		String creatorClass = ServerConfig.getInstance().getSessionKey();
		if ( creatorClass == null || creatorClass.trim().length() <= 0 ) {
			handler = null;	
		} else {
			try {
				handler = (LoginUrlBuilder) Class.forName(creatorClass).newInstance();
			}catch ( Exception e ) {
				handler = null;
				PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage(),e);
			}
		}

	}

	protected void applySecurityHeaders(HttpServletRequest request, HttpServletResponse response) {
		//
		// Optional response headers, each enabled by a system property
		//
		if (request.isSecure()) {
			if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
				response.setHeader(StringDecoder.decode(""), StringDecoder.decode("") + maxAgeSeconds); //NON-NLS				
			}
		}

		if (System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
			response.setHeader(StringDecoder.decode(""), StringDecoder.decode("")); //NON-NLS				
		}
		if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			response.setHeader(StringDecoder.decode(""), StringDecoder.decode("")); //NON-NLS				
		}
		if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			response.setHeader(StringDecoder.decode(""), StringDecoder.decode("")); //NON-NLS				
		}
		if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			response.setHeader(StringDecoder.decode(""), StringDecoder.decode("")); //NON-NLS				
		}
		if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			response.setHeader(StringDecoder.decode(""), StringDecoder.decode("")); //NON-NLS				
		}
		
		//
		// Add Custom headers if enabled
		//
		if (request.isSecure()) {
			if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
				addCustomHeader(response);
			}
		}
		
		HeaderFileCache.getInstance().addHeaders(response);
	}
	
	protected void forward(String target, HttpServletRequest request, HttpServletResponse response) {
		if (request == null || response == null) {
			PerfLog.logAt(40000, this, StringDecoder.decode("")); //NON-NLS
			return;
		}
		if (servlet == null) {
			PerfLog.logAt(40000, this, StringDecoder.decode("")); //NON-NLS
			return;
		}
		try {
			PerfLog.logAt(10000, this, StringDecoder.decode("") + target); //NON-NLS
			RequestDispatcher rd = servlet.getServletConfig().getServletContext().getRequestDispatcher(target);
			if (rd == null) {
				PerfLog.logAt(10000, this, StringDecoder.decode("")); //NON-NLS
				return;
			}
			String cType = ServerSettings.getInstance().getString(StringDecoder.decode(""), ""); //NON-NLS
			if (cType.length() > 0 && response.getContentType() == null) {
				response.setContentType(cType);
			}
			
			applySecurityHeaders(request, response);
			rd.forward(request, response);		
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + target + StringDecoder.decode("") + e.getMessage(),e); //NON-NLS
		} catch (ServletException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + target + StringDecoder.decode("") + e.getMessage(),e); //NON-NLS
		}
	}

	public void logParameters(HttpServletRequest request, HttpServletResponse aResponse) {

		//
		// Request value - from the helper if one is configured, otherwise from a request parameter
		//
		if (handler != null) {
			requestValue = handler.buildLoginUrl(request);
		} else {
			requestValue = request.getParameter(StringDecoder.decode(""));
		}

		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			PerfLog.logAt(10000, this, name + StringDecoder.decode("") + "********"); //NON-NLS
		}

		//
		// Now Request value - if it was set in the request attribute
		//
		String v = (String) request.getAttribute(StringDecoder.decode(""));
		if (v != null) {
			requestValue = v;
		}
		PerfLog.logAt(10000, this, StringDecoder.decode("") + requestValue); //NON-NLS
	}

	/**
	 * Hook for subclasses; does nothing here.
	 */
	public void init() {
	}

	/**
	 * Write the specified text back to the client
	 * 
	 * @param text
	 *            text to write
	 * @param request
	 *            servlet request that came from the client
	 * @param response
	 *            servlet response instance (output stream)
	 */
	protected void writeText(String text, HttpServletRequest request, HttpServletResponse response) {

		response.setContentType(""); //NON-NLS
		response.setCharacterEncoding(""); //NON-NLS

		try {
			response.getWriter().println(text);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Respond using the specified input parameter with the default content type.
	 * 
	 * @param text
	 *            input parameter which can be plain text, html or xml
	 * @param request
	 *            servlet request that came from the client
	 * @param response
	 *            servlet response instance (output stream)
	 */
	protected void writeResponse(String text, HttpServletRequest request, HttpServletResponse response) {

		forwardView(text, request, response, null);
	}

	/**
	 * Write the specified text back to the client.
	 * 
	 * @param text
	 *            input parameter which can be plain text, html or xml
	 * @param request
	 *            servlet request that came from the client
	 * @param response
	 *            servlet response instance (output stream)
	 */
	protected void writeHtml(String text, HttpServletRequest request, HttpServletResponse response) {

		response.setContentType(StringDecoder.decode("")); //NON-NLS
		response.setCharacterEncoding(""); //NON-NLS

		try {
			response.getWriter().println(text);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Write the specified text back to the client
	 * 
	 * @param text
	 *            text to write
	 * @param request
	 *            servlet request that came from the client
	 * @param response
	 *            servlet response instance (output stream)
	 */
	protected void writeContent(String text, HttpServletRequest request, HttpServletResponse response) {

		response.setContentType(""); //NON-NLS

		try {
			response.getWriter().println(text);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	protected void copyParametersToAttributes(HttpServletRequest request){
		for ( Enumeration namesEnum = request.getParameterNames(); namesEnum.hasMoreElements(); ){
			String name = (String) namesEnum.nextElement();
			request.setAttribute(name, request.getParameter(name));
		}
	}
	
	/**
	 * Store the URL as a request attribute and forward to the view path.
	 * 
	 * @param openUrl
	 *            URL stored in the request
	 * @param request
	 *            servlet request that came from the client
	 * @param response
	 *            servlet response instance (output stream)
	 */
	public void showView(String openUrl, HttpServletRequest request, HttpServletResponse response) {
		request.setAttribute("", openUrl);
		forward(viewPath, request, response);
	}

	protected String removeParameter(String name, HttpServletRequest request) {
		name = name + StringDecoder.decode("");
		String query = request.getQueryString();
		int startingAt = query.indexOf(name);
		int endingAt = query.indexOf(StringDecoder.decode(""), startingAt);
		if (startingAt == -1) {
			//
			// Name not found, we just return all the params
			//
		} else if (endingAt == -1) {
			//
			// This is the last parameter
			//
			query = startingAt == 0 ? "" : query.substring(0, startingAt - 1);
		} else if (startingAt == 0) {
			query = query.substring(endingAt + 1, query.length());
		} else {
			query = query.substring(0, startingAt - 1) + query.substring(endingAt, query.length());
		}
		return query;
	}

	/** seconds in a day times a factor read from a system property */
	protected static final int maxAgeSeconds =  86400 * Integer.parseInt(System.getProperty(StringDecoder.decode(""), ""));
	
}
