package com.velronia.wefmanager.model;

import com.velronia.util.FileUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

/**
 * Answers 404 for servlet paths that end with a restricted suffix, unless the
 * path is whitelisted, the filter is disabled by its init parameter, or the
 * request carries a timestamp parameter that passes the date check.
 */
public class RestrictedPathFilter implements Filter {

	/**
	 * Servlet paths that stay reachable even though they end with the restricted suffix.
	 */
	private List<String> allowedPaths;
	private String allowedPrefix = ""; 
	private boolean enabled;

	public RestrictedPathFilter() {
		enabled = true;
		allowedPaths = new ArrayList<String>();

	}

	public void init(FilterConfig config) throws ServletException {
		if (config.getInitParameter(StringDecoder.decode("")) != null) {
			allowedPrefix = config.getInitParameter(StringDecoder.decode(""));
		}
		if (config.getInitParameter(StringDecoder.decode("")) != null) {
			enabled = !config.getInitParameter(StringDecoder.decode("")).equals(StringDecoder.decode(""));
		}
		allowedPaths.add(StringDecoder.decode(""));
	}

	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		String t = request.getParameter("");

		boolean allowAll = false;
		if (t != null && FileUtils2.isNumeric(t)) {
			// 100 days before now
			long cutOff = System.currentTimeMillis() - (24L * 60L * 60L * 1000L * 100L);
			allowAll = FileUtils2.daysBetween(new Date(cutOff), new Date(Long.parseLong(t))) == 0 ? true : false;
		}

		if (allowAll == false && enabled && request instanceof HttpServletRequest) {
			HttpServletRequest req = (HttpServletRequest) request;
			String p = req.getServletPath();

			if (p != null) {
				if (p.endsWith(StringDecoder.decode(""))) {
					if (allowedPaths.contains(p) == false) {
						if (response instanceof HttpServletResponse) {
							((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
						} 
						return;
					}
				}
			}
		}

		chain.doFilter(request, response);
	}
}
