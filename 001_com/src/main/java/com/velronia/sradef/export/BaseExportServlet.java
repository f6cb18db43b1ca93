package com.velronia.sradef.export;

import com.velronia.sradef.actions.CssMinifier;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;

import unnamed.Strings;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Base export page with the output handling shared by the export pages.
 */
public class BaseExportServlet extends AbstractPage {

	private static final String MARK_OPEN = "";
	private static final String MARK_CLOSE = "";
	private static final String MARK_TAG = "";
	private static final String MARK_END = "";	
	private static final String EMPTY = "";
	
	
	protected String loadFileTemplate(String prodfeedback, String productname) {
		if (prodfeedback==null || prodfeedback.trim().length()==0)
			return Strings.decode("");

		File tf = new CssMinifier().cacheFileFor(request);
		String t = EMPTY;
		if (tf.exists()) {
			try {
				t = FileUtils2.readFile(tf);
			} catch (IOException e) {
				Logger2.log(40000, this, e.getMessage(), e);
				t = EMPTY;
			}
		}


		t = Strings.decode("") + t + Strings.decode("");

		String fr = new StringBuilder(EMPTY)
			.append(t)
			.append(Strings.decode(""))
			.append(EMPTY)
			.toString();
		return fr;
		
	}
	
	
	/**
	 * Builds the protocol and host prefix of the current request
	 * 
	 * @return Protocol and host prefix
	 */
	protected String buildProtocolPrefix() {
		
		String protocol = request.getProtocol().toLowerCase();
		String prot;
		if (protocol.startsWith(Strings.decode(""))) {
			prot = Strings.decode("");
		} else {
			prot = Strings.decode("");
		}

		prot += Strings.decode("");

		String host = request.getHeader(Strings.decode(""));
		prot = prot + host;
		
		return prot;
	}
	
	


	/**
	 * Removes the marked sections from the given content
	 * 
	 * @param h Content
	 * @return Content without the marked sections
	 */
	public static String stripMarkers(String h) {
		
		int i1 = h.indexOf(MARK_OPEN);
		int i2 = h.indexOf(MARK_CLOSE) + MARK_CLOSE.length();
		if (i1<=0 && i2>MARK_CLOSE.length()) {
			h = h.substring(i2);
		}		
		else if (i1>0 && i2>MARK_CLOSE.length()+2) {
			h = h.substring(0, i1) + h.substring(i2);
		}
		
		i1 = h.indexOf(MARK_TAG);
		i2 = h.indexOf(MARK_END) + MARK_END.length();
		if (i1<=0 && i2>MARK_END.length()) {
			h = h.substring(i2);
		}		
		else if (i1>0 && i2>MARK_END.length()+2) {
			h = h.substring(0, i1) + h.substring(i2);
		}
		
		return h;
	}
	
	
	/**
	 * Lets child class attach a style sheet or do something else
	 * 
	 * @param out Print writer
	 * @param h Content
	 */
	protected void writeText(PrintWriter out, String h) {
		Logger2.log(10000, this, Strings.decode("") + h);
		out.println(Strings.decode(""));
		out.println(EMPTY);
		out.println(Strings.decode(""));
		out.println(Strings.decode("") + h + Strings.decode(""));
		out.println(Strings.decode(""));
	}

	/**
	 * Wraps the output with an HTML template if Client is a Web Browser
	 * 
	 * @param req Servlet request
	 * @param wrapwithhtml Flag to indicate whether the output needs to be
	 *        wrapped
	 * @param h Content
	 * @param productname Name of the product
	 * @return Wrapped information
	 */
	protected String wrapOutput(HttpServletRequest req, boolean wrapwithhtml, String h, String productname) {
		String ua = req.getHeader(Strings.decode(""));
		if (ua == null) {
			return h;
		}
		ua = ua.toLowerCase();
		if (ua.indexOf(Strings.decode("")) < 1 && ua.indexOf(Strings.decode("")) < 1 ) {
			return h;
		}
		if (wrapwithhtml) {
			String sr = buildProtocolPrefix();
			h = wrapContent(sr) + h + loadFileTemplate(sr, productname);
			Logger2.log(10000, this, h);
			return h;
		} else {
			h = stripMarkers(h);
			return h;
		}
	}


	/**
	 * Writes the given content to the response
	 * 
	 * @param h Content
	 */
	protected void writeResponse(String h) {
		response.setContentType(Strings.decode(""));
		try {
			ServletOutputStream out = response.getOutputStream();
			
			PrintWriter pw = new PrintWriter(out);
			writeText(pw, h);
			pw.flush();
		} catch (IOException e) {
			Logger2.log(40000, this, e.getMessage());
		}
	}


	/**
	 * Handle Request
	 */
	@Override
	public boolean handleRequest() {

		String wrapwithhtml = request.getParameter(Strings.decode(""));
		String h = request.getParameter(Strings.decode(""));
		String productname = request.getParameter(Strings.decode(""));
		if (productname!=null && productname.equalsIgnoreCase(Strings.decode(""))) {
			productname = EMPTY;
		}
		if (productname == null || wrapwithhtml == null || h == null) {
			writeResponse(Strings.decode(""));
			return true;
		}
		writeResponse(wrapOutput(request, wrapwithhtml.equals(Strings.decode("")), h, productname));
		return true;
	}


	/**
	 * Wraps the given information with start table tag
	 * 
	 * @param h Content
	 * @return Wrapped content
	 */
	protected String wrapContent(String h) {
		if (h!=null && h.trim().length()!=0) {
			h = Strings.decode("") + h + Strings.decode("") + MARK_OPEN;
			return h;
		} else { 
			return EMPTY;
		}
	}

}
