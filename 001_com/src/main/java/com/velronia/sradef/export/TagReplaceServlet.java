/*
 * Rewrites each occurrence of a marker in submitted content into an element built from a requested
 * tag, then writes the result. handleRequest needs content, a non-empty tag and a format
 * parameter. Without them it writes a fixed reply with an empty tag and format. writeTagged
 * repeats until the marker no longer occurs, and each pass replaces every copy of one matched
 * span.
 */
package com.velronia.sradef.export;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;

import unnamed.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;

public class TagReplaceServlet extends AbstractPage {

	@Override
	public boolean handleRequest() {

		String h = request.getParameter(Strings.decode(""));
		String tag = request.getParameter(Strings.decode(""));
		String cssformat = request.getParameter(Strings.decode(""));

		if (h == null || tag == null || cssformat == null || tag.isEmpty()) {
			writeResponse(Strings.decode(""), "", "");
			return true;
		}

		writeResponse(h, tag, cssformat);
		return true;
	}


	protected void writeTagged(PrintWriter out, String h, String tag, String cssformat) {
		String tag1;
		int i1, t;
		String tagaddtl;

		while (h.indexOf(Strings.decode("")) != -1) {
			// The extracted text starts 27 characters after the marker's position. It ends at the
			// first of two end sequences found from there, and the second is tried only when the
			// first is absent.
			i1 = h.indexOf(Strings.decode("")) + 27;

			t = h.toLowerCase().indexOf(Strings.decode(""), i1);
			if (t == -1) {
				t = h.toLowerCase().indexOf(Strings.decode(""), i1);
			}
			String tag2 = h.substring(i1, t);

			String spantag;
			int lt = 0;
			char[] tagx = h.toCharArray();
			// find the '<' that opens the element holding the tag
			for (int i = i1-1; i >= 0; i--) {
				if (tagx[i] == '<') {
					lt = i;
					break;
				}
			}
			// The replaced span runs from that '<' to four characters past the end of the
			// extracted text.
			spantag = h.substring(lt, i1+(tag2.length()-1) + 4 + 1);

			// Quoting makes replaceAll treat the span as literal text rather than as a pattern.
			tag1 = Strings.decode("") + Pattern.quote(spantag);
			tagaddtl = "";
			if (cssformat!=null && cssformat.equalsIgnoreCase(Strings.decode(""))) {
				tagaddtl = Strings.decode("");
			}

			// The extracted text goes into the replacement string, where '$' refers to groups, so
			// escapeDollars puts a prefix before each '$'.
			h = h.replaceAll(tag1, Strings.decode("") + tag+tagaddtl + Strings.decode("") + escapeDollars(tag2) + Strings.decode(""));
		}

		out.println(h);
	}

	protected void writeResponse(String h, String tag, String cssformat) {
		response.setContentType("");
		try {
			ServletOutputStream out = response.getOutputStream();
			PrintWriter pw = new PrintWriter(out);
			writeTagged(pw, h, tag, cssformat);
			pw.flush();
		} catch (IOException e) {
			Logger2.log(40000, this, e.getMessage());
		}
	}


	private String escapeDollars(String h) {
		char[] x = h.toCharArray();
		int i = 0;
		StringBuilder bf = new StringBuilder();
		while (i < x.length) {
			if (x[i] == '$') {
				bf.append(Strings.decode(""));
			}
			bf.append(x[i++]);
		}
		return bf.toString();
	}

}
