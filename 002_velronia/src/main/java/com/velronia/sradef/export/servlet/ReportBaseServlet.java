/*
 * Base handler that takes HTML from request parameters, optionally decorates it, and writes it as
 * the response. decorateContent is the branch point: it returns the HTML untouched unless a
 * request header holds one of two values, then either adds a base tag and the template content or
 * strips marked sections. sendResponse and writeBody put the result between fixed lines of output.
 * Subclasses reuse this chain and override checkAccess.
 */
package com.velronia.sradef.export.servlet;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.actions.CssMinifier;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;

public class ReportBaseServlet extends BaseHandler {
	
	private static final String OPEN_TAG = "";
	private static final String CLOSE_TAG = "";
	private static final String SEPARATOR = "";
	private static final String PREFIX = "";
	private static final String SUFFIX = "";

	
	/**
	 * IOException is logged at level 40000 and not rethrown, so the caller carries on as if the
	 * write worked; the writer is flushed here but not closed.
	 */
	protected void sendResponse(String htmlSite) {
		response.setContentType(unnamed.A.j(""));
		PrintWriter out = null;
		try {
			ServletOutputStream os = response.getOutputStream();
			out = new PrintWriter(os);
			writeBody(out, htmlSite);
			out.flush();
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}
		
	}

	
	/**
	 * Cuts the marked sections out of the given text, at most one per marker pair.
	 */
	public static String stripMarkers(String input) {
        String half1 = null;
        int mark1 = input.indexOf("");
        int mark2 = input.indexOf("")+ "".length();
        
        // The start marker is absent or at index 0 and the end marker lies past index 0, so
        // everything up to and including the end marker is dropped.
        if (mark1<=0 && mark2>"".length()) {
        	input = input.substring(mark2);
        }
        else if (mark1>0 && mark2>"".length()+2) {
            half1 = input.substring(0, mark1);
            input = half1 + input.substring( mark2 ); // omit the marked section
        }
        
        // The same test is run a second time on the shortened text, so at most two sections are
        // removed in total.
        mark1 = input.indexOf("");
        mark2 = input.indexOf("")+ "".length();
        
        if (mark1<=0 && mark2>"".length()) {
        	input = input.substring(mark2);
        }
        else if (mark1>0 && mark2>"".length()+2) {
            half1 = input.substring(0, mark1);
            input = half1 + input.substring( mark2 ); // omit the marked section
        }
        return input;
	}

	
	/**
	 * The scheme prefix depends on how the lowercased protocol string begins; a separator and a
	 * request header value are appended to it.
	 */
	protected String buildBaseUrl2() {
		String nc = "";
		String prot = request.getProtocol().toLowerCase();
		if (prot.startsWith(unnamed.A.j(""))) {
			nc = unnamed.A.j("");
		}
		else {
			nc = unnamed.A.j("");
		}
		
		return nc + unnamed.A.j("") + request.getHeader(unnamed.A.j(""));
	}

	protected String decorateContent(HttpServletRequest req, boolean sendMainPage, String html, String site) {
		String header = req.getHeader(unnamed.A.j(""));
		if (header == null) {
			return html;
		}
		
		// indexOf below 1 covers both no match and a match at index 0, so a header that starts
		// with either value leaves the HTML unchanged.
		if (header.toLowerCase().indexOf(unnamed.A.j(""))<1 
			&& header.toLowerCase().indexOf(unnamed.A.j(""))<1) {
			return html;
		}
		
		// Main pages get the base tag in front and the template content behind; any other mode
		// only has its marked sections removed.
		if (sendMainPage) {
			String baseUrl = buildBaseUrl2();
			html = wrapWithTag(baseUrl) + html;
			html += readTemplate(baseUrl, site);
			PerfLog.logAt(10000, this, html);
		}
		else {
			html = stripMarkers(html);
		}
		return html;
	}

	
	/**
	 * Reads the report template and wraps its content for the page.
	 */
	protected String readTemplate(String baseUrl, String site) {
		// baseUrl is only checked for being blank here and does not appear in the output.
		if (baseUrl==null || baseUrl.trim().length()==0) {
			return unnamed.A.j("");
		}
		
		String content = "";
		String str = "";
		
		// A missing file or a failed read leaves str empty, so the two wrapping fragments are
		// still returned.
		File templateFile = new CssMinifier().cacheFileFor(request);
		if ( templateFile.exists()) {
			try {
				str = FileUtils2.readFile(templateFile);
			} catch (IOException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
				str = "";
			}
		}
		
		content += unnamed.A.j(""); 
		content += str; 
		content += unnamed.A.j("");
		
		return "" + content + unnamed.A.j("") + "";
	}
	

	protected String wrapWithTag(String baseUrl) {
		if (baseUrl==null || baseUrl.trim().length()==0) {
			return "";
		}
		return  unnamed.A.j("") + baseUrl + unnamed.A.j("") + ""; 
	}

	/**
	 * The body is logged at level 10000 in full, then printed between fixed lines before and after
	 * it.
	 */
	protected void writeBody(PrintWriter out, String htmlSite) {
		PerfLog.logAt(10000, this, unnamed.A.j("") + htmlSite);
		out.println(unnamed.A.j(""));
		out.println("");
		out.println(unnamed.A.j(""));
				
		out.println(unnamed.A.j("") + htmlSite + unnamed.A.j(""));
		
		out.println(unnamed.A.j(""));

	}
	
    @Override
    public boolean checkAccess() {
		String mode = request.getParameter(unnamed.A.j(""));
		String content = request.getParameter(unnamed.A.j(""));
		String site = request.getParameter(unnamed.A.j(""));
		
		if ((site == null) || (mode == null) || (content == null)) {
			sendResponse(unnamed.A.j(""));
			return true;
		}
		
		// A site matching the fixed value in any case is replaced with an empty string before it
		// reaches readTemplate.
		if (site.equalsIgnoreCase(unnamed.A.j(""))) {
			site="";
		}
		
		String html = decorateContent(request, mode.equals(unnamed.A.j("")), content, site);
    
		sendResponse(html);
        return true;
    }


}
