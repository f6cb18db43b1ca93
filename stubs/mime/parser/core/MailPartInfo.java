/*
 * Stand-in for mime.parser.core.MailPartInfo of the outside MIME stream parser library (the part type
 * the stand-in mime.stream.parser names Session2). Written from its callers
 * (com.velronia.mail.filter.MimeRewriter, com.velronia.wefmanager.mail.AttachmentProcessor):
 * one body part, its headers and its body as it stands in the message.
 */
package mime.parser.core;

import java.io.File;
import java.io.IOException;
import java.util.List;

import mime.stream.parser.Session2;

public class MailPartInfo {

	private final Session2 part;

	MailPartInfo(Session2 part) {
		this.part = part;
	}

	/** the values of the headers of that name (case ignored), or null when the part has none */
	public List<String> getHeaders(String name) {
		return part.getHeaders(name);
	}

	/** the content type of the part without its parameters */
	public String getName() {
		String t = part.getContentType();
		int i = t.indexOf(';');
		return (i < 0 ? t : t.substring(0, i)).trim().toLowerCase();
	}

	/** writes the body, as it stands in the message (still transfer-encoded), to the file */
	public void saveTo(File file) throws IOException {
		part.saveTo(file);
	}

	/** lets go of the body */
	public void release() {
		part.release();
	}

	public void dispose() {
		part.release();
	}
}
