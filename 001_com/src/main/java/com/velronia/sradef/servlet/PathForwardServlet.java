package com.velronia.sradef.servlet;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.session.RequestForwarder;

import java.io.IOException;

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
 * Forwards requests to a fixed dispatcher target and passes the leading segment
 * of the servlet path along as a request attribute. Requests for listed domains
 * that arrive over an insecure connection are redirected first.
 *
**/


public class PathForwardServlet extends HttpServlet {

	/**
	 * Redirects a request that arrived over an insecure connection when its host
	 * is listed in {@link TempFileStore}.
	 * @param request
	 * @param response
	 * @return true if a redirect was sent
	 */
	protected boolean redirectToSecure (HttpServletRequest request, HttpServletResponse response) {

		String domainName = SiteManager.getHostKey(request); 
		if (domainName != null) {
			// Let the domain list pick up changes before it is consulted
			TempFileStore.getInstance().purge();

			if ( !request.isSecure() && TempFileStore.getInstance().contains(domainName)) {

				String hostURL = request.getRequestURL().toString();
				String STR_EMPTY = "";

				if (hostURL.toLowerCase().startsWith(StringDecoder.decode("")) && hostURL.toLowerCase().endsWith(StringDecoder.decode(""))) {
					String header = new StringBuilder().append(StringDecoder.decode("")).append(hostURL.substring(StringDecoder.decode("")       .length())).toString();
					if (request.getQueryString() != null) header = new StringBuilder().append(header).append(StringDecoder.decode("")).append(request.getQueryString()).toString();

					response.setStatus(302);
					response.setHeader(StringDecoder.decode(""), header);
					
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Returns the lower-cased servlet path, without its first character, up to
	 * the segment marker. If the marker is not found an empty string is returned.
	 * 
	 * @param request the request object
	 * @return
	 */
	protected String getServletBasePath (HttpServletRequest request) {
		String servletPath = request.getServletPath().toLowerCase();
		if (servletPath.startsWith("")) servletPath = servletPath.substring(1);
		
		// Extract the relevant part of servlet path
		int iFirstSlash = servletPath.indexOf(getSegmentMarker());
		if (iFirstSlash == -1) {
			return "";
		}
		else {
			String path = servletPath.substring(0, iFirstSlash);
			
			// One segment value is mapped to another
			if (path.equals(StringDecoder.decode(""))) path = StringDecoder.decode("");
		
			return path;
		}		
	}

	/**
	 * Forwards the request to the dispatcher target.
	 * @param request
	 * @param response
	 */
	protected void forwardRequest(HttpServletRequest request, HttpServletResponse response) {

		if (redirectToSecure(request, response)) return;

		RequestDispatcher requestDispatcher = request.getRequestDispatcher(StringDecoder.decode(""));

		RequestForwarder.getInstance().forwardRequest (request);

		try {
			
			SiteManager.getInstance().logRequest(request);

			String path = getServletBasePath(request);
			
			// Expose the base path to the forwarded request
			request.setAttribute(StringDecoder.decode(""), path);
			
			String propertyValue = System.getProperty(StringDecoder.decode(""), "");
			if (propertyValue.equals(StringDecoder.decode("")))	request.setAttribute("", StringDecoder.decode(""));
			
			requestDispatcher.forward(request, response);
		}
		catch (ServletException e) {
			Logger2.log(40000, this, e.getMessage(), e);
		}
		catch (IOException e) {
			Logger2.log(40000, this, e.getMessage(), e);
		}

	}

	/**
	 * Returns the marker that ends the base path segment. Subclasses may
	 * override it.
	 * @return
	 */
	protected String getSegmentMarker() {
		String marker = StringDecoder.decode("");
		return marker;
	} 

	public void doGet (HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		forwardRequest(request, response);
	}

	public void doPost (HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		forwardRequest(request, response);
	}

	public void destroy () {
	}
}
