/*
 * Looks up a text by three request parameters and writes it either through writeText's fixed lines
 * or through writePlain. A missing parameter makes it write a fixed reply instead. The fourth
 * parameter picks the format.
 */
package com.velronia.sradef.export;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;

import unnamed.Strings;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;

public class TextExportServlet extends AbstractPage {

	private static final String EMPTY = "";


	@Override
	public boolean handleRequest() {

		String fn = request.getParameter(Strings.decode(""));
		String tn = request.getParameter(Strings.decode(""));
		String pn = request.getParameter(Strings.decode(""));
		String cssformat = request.getParameter(Strings.decode(""));

		if (fn == null || tn == null || pn == null) {
			writePlain(Strings.decode(""));
			return true;
		}

		// The lookup runs with its last flag set. Its result goes to writeResponse only when the
		// format parameter matches, ignoring case, and to writePlain otherwise.
		String h = FileUtils2.lookupText(pn, fn, tn, true);
		if (cssformat!=null && cssformat.equalsIgnoreCase(Strings.decode(""))) {
			writeResponse(h);
		}
		else {
			writePlain(h);
		}
		return true;
	}


	protected void writeResponse(String h) {
		response.setContentType(Strings.decode(""));
		try {
			ServletOutputStream out = response.getOutputStream();
			PrintWriter pw = new PrintWriter(out);
			writeText(pw, h);
			// The PrintWriter buffers its output, so this flush is what pushes the lines to the
			// stream.
			pw.flush();
		} catch (IOException e) {
			Logger2.log(40000, this, e.getMessage());
		}

	}


	/**
	 * Lets child class attach a style sheet or do something else
	 * 
	 * @param out Print writer
	 * @param h Content
	 */
	protected void writeText(PrintWriter out, String h) {
		out.println(Strings.decode(""));
		out.println(EMPTY);
		out.println(Strings.decode(""));
		// The text sits on one line between a prefix and a suffix, after three header lines and
		// before one closing line.
		out.println(Strings.decode("") + h + Strings.decode(""));
		out.println(Strings.decode(""));
	}



}
