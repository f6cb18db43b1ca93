/*
 * Stand-in for mime.stream.parser.Session2 of the outside MIME stream parser library
 * (mime.stream.parser), which is not on the class path: one body part that PartParser cut out of a
 * multipart stream, its header lines and its (still transfer-encoded) body. Written from its caller
 * com.velronia.core.mail.attach.EmailAttachmentParser.
 */
package mime.stream.parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Session2 {

	private final List<String> headerLines;
	private byte[] body;

	Session2(List<String> headerLines, byte[] body) {
		this.headerLines = headerLines;
		this.body = body;
	}

	/** The values of the headers of that name (case ignored), or null when the part has none. */
	public List<String> getHeaders(String name) {
		List<String> values = new ArrayList<String>();
		for (String line : headerLines) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				values.add(line.substring(colon + 1).trim());
			}
		}
		return values.isEmpty() ? null : values;
	}

	/** The Content-Type of the part; text/plain when the part names none (RFC 2045). */
	public String getContentType() {
		List<String> values = getHeaders("Content-Type");
		return values == null ? "text/plain" : values.get(0);
	}

	/** Writes the body of the part, as it stands in the message, to the file. */
	public void saveTo(File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	/** Lets go of the body; the headers stay readable. */
	public void release() {
		body = new byte[0];
	}
}
