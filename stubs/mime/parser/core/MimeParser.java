/*
 * Stand-in for mime.parser.core.MimeParser of the outside MIME stream parser library (the parser the
 * stand-in mime.stream.parser names PartParser, which does the work). Written from its callers
 * (com.velronia.mail.filter.MimeRewriter, com.velronia.wefmanager.mail.AttachmentProcessor):
 * cuts a message stream at the lines of its multipart boundary.
 */
package mime.parser.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mime.stream.parser.PartParser;
import mime.stream.parser.Session2;

public class MimeParser {

	private final PartParser parser;

	public MimeParser(InputStream in, String boundary, MimeParseState state) {
		this.parser = new PartParser(in, boundary, state);
	}

	/** the parts between the boundary lines, in order */
	public List<MailPartInfo> parse() throws IOException {
		List<MailPartInfo> parts = new ArrayList<MailPartInfo>();
		for (Session2 s : parser.parse()) parts.add(new MailPartInfo(s));
		return parts;
	}
}
