package mime.parser.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

/**
 * One part of a MIME message as {@link MimeParser} read it: its headers and its raw content.
 */
public class MailPartInfo {

	private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
	private byte[] content;

	MailPartInfo(byte[] content) {
		this.content = content;
	}

	void addHeader(String name, String value) {
		String key = name.trim().toLowerCase();
		List<String> values = headers.get(key);
		if (values == null) headers.put(key, values = new ArrayList<String>());
		values.add(value.trim());
	}

	/** the values of the header of the name (case does not matter); null when the part has none */
	public List<String> getHeaders(String name) {
		return name == null ? null : headers.get(name.trim().toLowerCase());
	}

	/** the content type of the part without its parameters; text/plain when it has none */
	public String getName() {
		List<String> v = getHeaders("Content-Type");
		if (v == null || v.isEmpty()) return "text/plain";
		String t = v.get(0);
		int i = t.indexOf(';');
		return (i < 0 ? t : t.substring(0, i)).trim().toLowerCase();
	}

	/** writes the content, decoded by its Content-Transfer-Encoding, to the file */
	public void saveTo(File file) throws IOException {
		if (content == null) throw new IOException("the part was released");
		List<String> enc = getHeaders("Content-Transfer-Encoding");
		InputStream in = new ByteArrayInputStream(content);
		if (enc != null && !enc.isEmpty()) {
			try {
				in = MimeUtility.decode(in, enc.get(0).trim().toLowerCase());
			} catch (MessagingException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		}
	}

	/** frees the content */
	public void release() {
		content = null;
	}

	public void dispose() {
		release();
	}
}
