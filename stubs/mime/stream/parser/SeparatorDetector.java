/*
 * Stand-in for mime.stream.parser.SeparatorDetector of the outside MIME stream parser library
 * (mime.stream.parser), which is not on the class path. Written from its caller
 * com.velronia.core.mail.attach.EmailAttachmentParser: reads the header block at the top of a
 * message file; isDetected() tells whether the file starts with such a header block,
 * getSeparator() returns the boundary parameter of its Content-Type (null when there is none).
 */
package mime.stream.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

public class SeparatorDetector {

	private boolean detected;

	public String getSeparator(File file) throws IOException {
		detected = false;
		String contentType = null;
		String header = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
		try {
			String line;
			while ((line = reader.readLine()) != null && line.length() > 0) {
				if ((line.startsWith(" ") || line.startsWith("\t")) && header != null) {
					header = header + " " + line.trim();
				} else if (line.indexOf(':') > 0) {
					header = line;
					detected = true;
				} else {
					break;
				}
				if (header.toLowerCase().startsWith("content-type:")) {
					contentType = header.substring(header.indexOf(':') + 1).trim();
				}
			}
		} finally {
			reader.close();
		}
		if (contentType == null) {
			return null;
		}
		try {
			return new ContentType(contentType).getParameter("boundary");
		} catch (ParseException e) {
			return null;
		}
	}

	public boolean isDetected() {
		return detected;
	}
}
