/*
 * Stand-in for mime.stream.parser.PartParser of the outside MIME stream parser library
 * (mime.stream.parser), which is not on the class path. Written from its caller
 * com.velronia.core.mail.attach.EmailAttachmentParser: cuts a stream at the lines of one multipart
 * boundary ("--boundary", last one "--boundary--") and returns the parts between them, each with
 * its header lines (folded lines joined) and its body.
 */
package mime.stream.parser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PartParser {

	private static final String CRLF = "\r\n";

	private final InputStream in;
	private final String boundary;

	public PartParser(InputStream in, String boundary, ParseContext context) {
		this.in = in;
		this.boundary = boundary;
	}

	public List<Session2> parse() throws IOException {
		List<Session2> parts = new ArrayList<Session2>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		String delimiter = "--" + boundary;
		List<String> headers = null;
		ByteArrayOutputStream body = null;
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith(delimiter)) {
				if (headers != null) {
					parts.add(new Session2(headers, trimLastLineBreak(body.toByteArray())));
				}
				if (line.trim().equals(delimiter + "--")) {
					headers = null;
					continue;
				}
				headers = new ArrayList<String>();
				body = null;
				continue;
			}
			if (headers == null) {
				continue;
			}
			if (body == null) {
				if (line.length() == 0) {
					body = new ByteArrayOutputStream();
				} else if ((line.startsWith(" ") || line.startsWith("\t")) && !headers.isEmpty()) {
					headers.set(headers.size() - 1, headers.get(headers.size() - 1) + " " + line.trim());
				} else {
					headers.add(line);
				}
				continue;
			}
			body.write((line + CRLF).getBytes("ISO-8859-1"));
		}
		return parts;
	}

	/** The line break before a boundary line belongs to the boundary (RFC 2046). */
	private static byte[] trimLastLineBreak(byte[] b) {
		int n = b.length >= 2 && b[b.length - 2] == '\r' && b[b.length - 1] == '\n' ? b.length - 2 : b.length;
		byte[] r = new byte[n];
		System.arraycopy(b, 0, r, 0, n);
		return r;
	}
}
