package mime.parser.core;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a multipart MIME message into its parts at the boundary that {@link EncodingDetector} found.
 */
public class MimeParser {

	private final InputStream in;
	private final String boundary;
	private final MimeParseState state;

	public MimeParser(InputStream in, String boundary, MimeParseState state) {
		this.in = in;
		this.boundary = boundary;
		this.state = state == null ? new MimeParseState() : state;
	}

	/**
	 * The parts between the boundaries, in order.
	 * @throws IOException when the message ends before its closing boundary (unless the state ignores errors)
	 */
	public List<MailPartInfo> parse() throws IOException {
		List<MailPartInfo> parts = new ArrayList<MailPartInfo>();
		String open = "--" + boundary, close = open + "--";
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
		String line;
		List<String> headerLines = null;
		ByteArrayOutputStream body = null;
		boolean inHeaders = false, closed = false;
		while ((line = r.readLine()) != null) {
			if (line.equals(open) || line.equals(close)) {
				if (headerLines != null) parts.add(makePart(headerLines, body));
				if (line.equals(close)) {
					closed = true;
					break;
				}
				headerLines = new ArrayList<String>();
				body = new ByteArrayOutputStream();
				inHeaders = true;
			} else if (headerLines == null) {
				continue; // the preamble
			} else if (inHeaders) {
				if (line.length() == 0) inHeaders = false;
				else if ((line.startsWith(" ") || line.startsWith("\t")) && !headerLines.isEmpty()) headerLines.set(headerLines.size() - 1, headerLines.get(headerLines.size() - 1) + " " + line.trim());
				else headerLines.add(line);
			} else {
				if (body.size() > 0) body.write('\r');
				if (body.size() > 0) body.write('\n');
				body.write(line.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		if (!closed) {
			if (!state.isIgnoreErrors()) throw new IOException("the message ends without its closing boundary");
			if (headerLines != null) parts.add(makePart(headerLines, body));
		}
		return parts;
	}

	private MailPartInfo makePart(List<String> headerLines, ByteArrayOutputStream body) {
		MailPartInfo part = new MailPartInfo(body.toByteArray());
		for (String h : headerLines) {
			int i = h.indexOf(':');
			if (i > 0) part.addHeader(h.substring(0, i), h.substring(i + 1));
		}
		state.countPart();
		return part;
	}
}
