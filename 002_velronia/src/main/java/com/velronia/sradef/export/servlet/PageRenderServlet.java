/*
 * Answers a page request by reading three request parameters and replying with a fixed message if
 * any is missing. Otherwise resolveSource picks the page fragment for the key and site, the
 * inherited decorateContent wraps or trims it, and sendResponse writes it out. resolveSource tries
 * the custom mapping first, then a rendered page found by key and site, then a message stored in
 * the session, and last a fixed fallback. checkAccess returns true on both paths.
 */
package com.velronia.sradef.export.servlet;

import com.velronia.sradef.plugins.CustomMappingManager;
import com.velronia.sradef.records.Account;
import com.velronia.sradef.util.TemplateRenderer;

import java.sql.Connection;

public class PageRenderServlet extends ReportBaseServlet {
	
    @Override
    public boolean checkAccess() {
		String mode = request.getParameter(unnamed.A.j(""));
		String site = request.getParameter(unnamed.A.j(""));
		String key = request.getParameter(unnamed.A.j(""));
		
		if ((mode == null) || (site == null) || (key == null)) {
			sendResponse(unnamed.A.j(""));
			return true;
		}
		
		String fragment = resolveSource(key, site);
		String html = decorateContent(request, mode.equals(unnamed.A.j("")), fragment, site);
    	sendResponse(html);
        return true;
    }
	
	protected String resolveSource(String key, String site) {
		TemplateRenderer renderer = new TemplateRenderer();
		// A non-null mapping result wins outright, so the page lookup and the session message are
		// only reached when no mapping matches.
		String frag = fetchSource(connection, key, site);
		if (frag == null) {
			Account acc = renderer.findPage(connection, key, site);
			if (acc != null) {
				return renderer.renderPage(connection, acc, false, request, null);
			}
			
			String friendlyError = (String) request.getSession().getAttribute("");
			// The session message is removed before it is returned, so it is shown to one request
			// only.
			if (friendlyError != null) {
				request.getSession().removeAttribute("");
				return friendlyError;
			}
			
			frag = unnamed.A.j("");
		}
		return frag;
	}
	
	private String fetchSource(Connection conn, String key, String site) {
		return CustomMappingManager.getInstance().findValue(conn, key, site, request);
	}

}
