/*
 * Decodes a signed text from request parameters, then either writes it as the response body or
 * uses it as a forward target, as the viewer parameter decides.
 */
package com.velronia.sradef.export.servlet;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.auth.BaseHandler;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;

public class SignedTextServlet extends BaseHandler {
	private static final String EMPTY = "";

	/**
	 * Puts the text as given between a fixed three-line preamble and a closing line.
	 */
	protected void writeReportBody(PrintWriter out, String text) {
		out.println(unnamed.A.j(""));
		out.println("");
		out.println(unnamed.A.j(""));
		out.println(unnamed.A.j("") + text + unnamed.A.j(""));
		out.println(unnamed.A.j(""));
	}

	@Override
	public boolean checkAccess() {
		String name = request.getParameter( unnamed.A.j(""));
		String sig = request.getParameter( unnamed.A.j(""));
		String req = request.getParameter( unnamed.A.j(""));
		String viewer = request.getParameter( unnamed.A.j(""));
		// name, sig and req are required; if any is absent, the request goes to a fixed forward
		// target. viewer is optional.
		if (name == null || sig == null || req == null) {
			forward(unnamed.A.j(""));
			return true;
		}

		String text = FileUtils2.decodeSigned( req, name, sig, true);
		// Only a viewer value equal to the fixed string, ignoring case, sends the text in the
		// body. Any other value, or none, uses the text as the forward target.
		if (viewer != null && viewer.equalsIgnoreCase(unnamed.A.j(""))) {
			sendText(text);
		} else {
			forward(text);
		}
		return true;
	}

	/**
	 * Writes the given text straight to the response stream.
	 */
	protected void sendText(String lines) {
		response.setContentType(unnamed.A.j(""));
		try {
			ServletOutputStream out = response.getOutputStream();
			PrintWriter pw = new PrintWriter( out);
			writeReportBody(pw, lines);
			pw.flush();
		}catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}
	}

}
