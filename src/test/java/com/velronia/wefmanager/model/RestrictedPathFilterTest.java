package com.velronia.wefmanager.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The filter's names (init parameters, restricted suffix, the timestamp parameter) are hidden
 * strings, so all of them are "": every servlet path ends with the suffix, and only the
 * whitelisted path "" passes.
 */
public class RestrictedPathFilterTest {

	private boolean chained;
	private int sentError;

	/** The job: a request to a restricted path gets 404 and goes no further. */
	@Test
	public void restrictedPathAnswersNotFound() throws Exception {
		RestrictedPathFilter filter = filter(null);
		run(filter, "/files/list", null);
		assertEquals(404, sentError);
		assertFalse(chained);
	}

	@Test
	public void whitelistedPathPasses() throws Exception {
		run(filter(null), "", null);
		assertTrue(chained);
		assertEquals(0, sentError);
	}

	/** The init parameter switches the filter off when it holds the "off" value (hidden, so ""). */
	@Test
	public void disabledFilterLetsEverythingPass() throws Exception {
		run(filter(""), "/files/list", null);
		assertTrue(chained);
	}

	/** A timestamp of 100 days ago opens every path; a current one does not. */
	@Test
	public void timestampHundredDaysOldOpensThePath() throws Exception {
		long hundredDaysAgo = System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000;
		run(filter(null), "/files/list", Long.toString(hundredDaysAgo));
		assertTrue(chained);

		chained = false;
		run(filter(null), "/files/list", Long.toString(System.currentTimeMillis()));
		assertFalse(chained);
		assertEquals(404, sentError);
	}

	private RestrictedPathFilter filter(final String initValue) throws Exception {
		RestrictedPathFilter filter = new RestrictedPathFilter();
		filter.init((FilterConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { FilterConfig.class },
				(proxy, method, args) -> method.getName().equals("getInitParameter") ? initValue : null));
		return filter;
	}

	private void run(RestrictedPathFilter filter, final String servletPath, final String timestamp) throws Exception {
		final Map<String, String> params = new HashMap<String, String>();
		if (timestamp != null) {
			params.put("", timestamp);
		}
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					if (method.getName().equals("getServletPath")) {
						return servletPath;
					}
					if (method.getName().equals("getParameter")) {
						return params.get(args[0]);
					}
					return null;
				});
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					if (method.getName().equals("sendError")) {
						sentError = (Integer) args[0];
					}
					return null;
				});
		filter.doFilter(request, response, new FilterChain() {
			public void doFilter(ServletRequest req, ServletResponse resp) {
				chained = true;
			}
		});
	}
}
