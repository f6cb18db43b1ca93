package com.velronia.sradef.servlet;

import com.velronia.throttle.AccessGuard;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.session.RequestForwarder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.WebResource;
import org.apache.catalina.servlets.DefaultServlet;

import unnamed.StringDecoder;

/**
 * 
 * <b>Description</b>:
 * <p>
 * An implementation of {@link org.apache.catalina.servlets.DefaultServlet} that
 * redirects certain paths, maps special path prefixes to site specific locations
 * and rejects DELETE, OPTIONS and PUT requests.
 * 
**/
public class StaticResourceServlet  extends DefaultServlet { 
	
	public static final String EMPTY = ""; 
	
	@Override
	protected void serveResource (HttpServletRequest request, HttpServletResponse response, boolean content, String inputEncoding) throws IOException, ServletException {

		String servletPath = request.getServletPath().toLowerCase();

		///// See if the path is redirected
		if (servletPath != null) {
			String redirectPath = StringDecoder.decode("");
			if (servletPath.equals(redirectPath)) {
				response.sendRedirect(StringDecoder.decode(""));
				return;
			}
		}

		RequestForwarder.getInstance().forwardRequest (request);

		///// See if the path maps to a redirect target
		String targetUrl = getRedirectTarget(request);
		if (targetUrl != null) {
			response.sendRedirect(targetUrl);
			return;
		}

		///// See if the session carries the marker attribute
		String sessionFlag = (String) request.getSession().getAttribute(EMPTY);
		if (sessionFlag != null) {
			response.setHeader(StringDecoder.decode(""), StringDecoder.decode(""));
			Logger2.log(10000, this,  new StringBuilder().append(StringDecoder.decode("")).append(request.getRequestURI()).toString());
		}

		super.serveResource(request, response, content, inputEncoding);
	}
	
	///////////////////////////////////////////////////////////
	//////////   Unsupported methods are recorded and rejected
	///////////////////////////////////////////////////////////
	
	@Override
	public void doDelete (HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		AccessGuard.getInstance().addEntry(ClientAddressResolver.getClientAddress(request), 6);		
		Logger2.log(10000, StringDecoder.decode(""), new StringBuilder().append(StringDecoder.decode("")).append(ClientAddressResolver.getClientAddress(request)).append(StringDecoder.decode("")).toString());
		response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, StringDecoder.decode(""));
	}

	@Override
	protected String getRelativePath (HttpServletRequest request, boolean allowEmptyPath) {
		if (ServerSettings.getInstance().getApiEnabled()) {

			///// Start with standard stuff
			String specAddlPath = super.getRelativePath(request, allowEmptyPath);

			///// Process special segments...

			// Special segment - Resources
			String resSegment = "";
			if (specAddlPath.startsWith(resSegment)) {
				String actualPath = specAddlPath.substring(resSegment.length());
				String realPath = new StringBuilder("").append(SiteManager.getInstance().getResourceBase(request)).append(actualPath).toString();
				return realPath;
			}

			// Special segment - Downloads
			String downloadSegment = "";
			if (specAddlPath.startsWith(downloadSegment)) {
				String actualPath = specAddlPath.substring(downloadSegment.length());
				String realPath = new StringBuilder("").append(SiteManager.getInstance().getDownloadBase(request)).append(actualPath).toString();
				return realPath;
			}

			// Paths with a certain ending are mapped to a fixed path under the site's base URL
			if (specAddlPath.toLowerCase().endsWith(StringDecoder.decode(""))) {
				specAddlPath = new StringBuilder("").append(SiteManager.getInstance().getSitePath(request)).append(StringDecoder.decode("")).toString();
			}

			return specAddlPath;
		}
		else {
			return super.getRelativePath(request, allowEmptyPath);
		}
	}

	@Override
	public void doOptions (HttpServletRequest request, HttpServletResponse response)
	  throws ServletException, IOException {
		AccessGuard.getInstance().addEntry(ClientAddressResolver.getClientAddress(request), 6);
		Logger2.log(10000, StringDecoder.decode(""), new StringBuilder().append(StringDecoder.decode("")).append(ClientAddressResolver.getClientAddress(request)).append(StringDecoder.decode("")).toString());
		response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, StringDecoder.decode(""));
	}

	@Override
	public void doPut (HttpServletRequest request, HttpServletResponse response)
	  throws ServletException, IOException {
		AccessGuard.getInstance().addEntry(ClientAddressResolver.getClientAddress(request), 6);
		Logger2.log(10000, StringDecoder.decode(""), new StringBuilder().append(StringDecoder.decode("")).append(ClientAddressResolver.getClientAddress(request)).append(StringDecoder.decode("")).toString());
		response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, StringDecoder.decode(""));
	}

	/**
	 * Determines whether the relative path maps to a redirect target. The path
	 * must split into at least four tokens and must not be an existing resource.
	 * The target is read from a resource built from the first three tokens, and
	 * the remaining tokens are substituted into it.
	 * 
	 * @param request
	 * @return the URL to which the path has to be redirected to, or null
	 */
	protected String getRedirectTarget (HttpServletRequest request) {	
		final String relativePath = getRelativePath(request, true);
		try {

			String[] tokens = FileUtils2.splitPath(relativePath);
			if (tokens == null || tokens.length < 4) return null;


			///// Segment has an actual resource?
			String altResource = relativePath;
			WebResource resource = resources.getResource(altResource);
			if (resource.exists()) {
				return null; // Do nothing
			}

			String thirdToken = tokens[2];
			if
			(
					thirdToken.equals("")
					||
					thirdToken.equals(StringDecoder.decode(""))
			)
			{

				///// Grab template path

				// Build the path and see if it is available as a regular file
				String fullPath = new StringBuilder("").append(tokens[0]).append("").append(tokens[1]).append("").append(tokens[2]).append("").append("").toString();

				WebResource altWebResource = resources.getResource(fullPath);
				if (altWebResource.exists()) {
					String targetUrl = new String(altWebResource.getContent(), StandardCharsets.UTF_8); // target
					targetUrl = targetUrl.trim();

					///// Build up the rest of the string

					StringBuffer userPath = new StringBuffer();
					for (int i = 3; i < tokens.length;) {

						if (userPath.length() > 0) userPath.append("");
						userPath.append(tokens[i++]);
					}

					///// URL
					targetUrl = targetUrl.replace(StringDecoder.decode(""), userPath.toString());
					return targetUrl;
				}

			}
			return null; // No such file exists.

		}
		catch (Throwable e) {
			Logger2.log(40000, this, new StringBuilder().append(StringDecoder.decode("")).append(e.getMessage()).toString());
			return null;
		}
	}

}
