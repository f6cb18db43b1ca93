package com.velronia.wefmanager.antivirus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line scanner runs Debian's clamscan on the file, with a signature database made here for one
 * made-up file (a hash signature), and reads the infection from its output with the scanner's pattern.
 */
public class CommandLineScannerTest {

	private static final String CLAMSCAN = "/usr/bin/clamscan";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void clamscanFindsTheSignedFileOnly() throws Exception {
		Assume.assumeTrue("needs clamav (.ci/run installs it)", new File(CLAMSCAN).exists());
		File bad = folder.newFile("bad.txt");
		File good = folder.newFile("good.txt");
		byte[] content = "this file carries the made-up test signature\n".getBytes(StandardCharsets.US_ASCII);
		Files.write(bad.toPath(), content);
		Files.write(good.toPath(), "a clean file\n".getBytes(StandardCharsets.US_ASCII));
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
			md5.append(String.format("%02x", b));
		}
		File signatures = folder.newFile("test.hdb");
		Files.write(signatures.toPath(), (md5 + ":" + content.length + ":Test.Signature\n").getBytes(StandardCharsets.US_ASCII));

		CommandLineScanner scanner = new CommandLineScanner("ClamAV", CLAMSCAN,
				new String[] { "--no-summary", "-d", signatures.getPath(), CommandLineScanner.SINGLE_FILE_TOKEN }, ": (\\S+) FOUND");
		assertTrue(scanner.scan(bad).isInfected());
		assertFalse(scanner.scan(good).isInfected());
	}
}
