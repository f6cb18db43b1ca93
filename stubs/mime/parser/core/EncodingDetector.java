/*
 * Stand-in for mime.parser.core.EncodingDetector of the outside MIME stream parser library (the
 * detector the stand-in mime.stream.parser names SeparatorDetector, which does the work). Written from
 * its callers (com.velronia.mail.filter.MimeRewriter, com.velronia.wefmanager.mail.AttachmentProcessor):
 * reads the header block of a message file for the boundary of its multipart body.
 */
package mime.parser.core;

import java.io.File;
import java.io.IOException;

import mime.stream.parser.SeparatorDetector;

public class EncodingDetector {

	private final SeparatorDetector detector = new SeparatorDetector();

	/** the multipart boundary of the message in the file, or null when it has none */
	public String detect(File file) throws IOException {
		return detector.getSeparator(file);
	}

	public String detectEncoding(File file) throws IOException {
		return detector.getSeparator(file);
	}

	/** whether the last file read starts with a header block */
	public boolean isDetected() {
		return detector.isDetected();
	}
}
