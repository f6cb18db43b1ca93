package mime.parser.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the headers of a stored message to find how its body is laid out: the boundary of a
 * multipart message, or whether a plain text body carries uuencoded files ("begin 644 name").
 */
public class EncodingDetector {

	private boolean detected;

	/** the boundary of the multipart message in the file; empty when it is not multipart */
	public String detect(File file) throws IOException {
		detected = false;
		String boundary = "";
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.ISO_8859_1))) {
			String line, contentType = null;
			boolean headers = true;
			while ((line = r.readLine()) != null) {
				if (headers) {
					if (line.length() == 0) {
						headers = false;
						boundary = boundaryOf(contentType);
					} else if (line.regionMatches(true, 0, "Content-Type:", 0, 13)) {
						contentType = line.substring(13).trim();
					} else if (contentType != null && (line.startsWith(" ") || line.startsWith("\t"))) {
						contentType += " " + line.trim();
					}
				} else if (line.matches("begin [0-7]{3,4} .+")) {
					detected = true;
					break;
				}
			}
			if (headers) boundary = boundaryOf(contentType);
		}
		return boundary;
	}

	public String detectEncoding(File file) throws IOException {
		return detect(file);
	}

	/** true when the last file detected was plain text with uuencoded files in it */
	public boolean isDetected() {
		return detected;
	}

	private static String boundaryOf(String contentType) {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) return "";
		int i = contentType.toLowerCase().indexOf("boundary=");
		if (i < 0) return "";
		String b = contentType.substring(i + 9).trim();
		if (b.startsWith("\"")) {
			int e = b.indexOf('"', 1);
			return e < 0 ? b.substring(1) : b.substring(1, e);
		}
		int e = b.indexOf(';');
		return (e < 0 ? b : b.substring(0, e)).trim();
	}
}
