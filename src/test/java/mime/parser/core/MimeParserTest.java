package mime.parser.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MimeParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String MESSAGE = "From: a@x.org\r\nContent-Type: multipart/mixed;\r\n boundary=\"XYZ\"\r\n\r\npreamble\r\n"
			+ "--XYZ\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nhello\r\n"
			+ "--XYZ\r\nContent-Type: application/octet-stream; name=\"a.bin\"\r\nContent-Transfer-Encoding: base64\r\n"
			+ "Content-Disposition: attachment; filename=\"a.bin\"\r\n\r\naGkgdGhlcmU=\r\n--XYZ--\r\n";

	@Test
	public void partsAreReadBetweenTheBoundaries() throws Exception {
		File f = tmp.newFile("m.eml");
		Files.write(f.toPath(), MESSAGE.getBytes(StandardCharsets.ISO_8859_1));
		EncodingDetector detector = new EncodingDetector();
		String boundary = detector.detect(f);
		assertEquals("XYZ", boundary);
		assertFalse(detector.isDetected());
		List<MailPartInfo> parts = new MimeParser(new ByteArrayInputStream(MESSAGE.getBytes(StandardCharsets.ISO_8859_1)), boundary, new MimeParseState()).parse();
		assertEquals(2, parts.size());
		assertEquals("text/plain", parts.get(0).getName());
		assertEquals("attachment; filename=\"a.bin\"", parts.get(1).getHeaders("content-disposition").get(0));
		File out = tmp.newFile("a.bin");
		parts.get(1).saveTo(out);
		assertEquals("hi there", new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII));
	}

	@Test
	public void aCutMessageFailsUnlessErrorsAreIgnored() throws Exception {
		String cut = MESSAGE.substring(0, MESSAGE.indexOf("--XYZ--"));
		try {
			new MimeParser(new ByteArrayInputStream(cut.getBytes(StandardCharsets.ISO_8859_1)), "XYZ", new MimeParseState()).parse();
			fail("a message without its closing boundary is broken");
		} catch (IOException expected) {
			// as wanted
		}
		MimeParseState lenient = new MimeParseState();
		lenient.setIgnoreErrors(true);
		assertEquals(2, new MimeParser(new ByteArrayInputStream(cut.getBytes(StandardCharsets.ISO_8859_1)), "XYZ", lenient).parse().size());
	}
}
