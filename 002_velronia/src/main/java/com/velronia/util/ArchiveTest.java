package com.velronia.util;

import com.velronia.fileops.FileInspector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.velronia.core.exceptions.ErrorCodeException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class ArchiveTest extends TestCase {

	public void testFileContent() {
		File f = new File(StringDecoder.decode(""));
		FileCipher2 fc = new FileCipher2();

		try {
			String content = fc.decryptFileToString(f, StringDecoder.decode(""));

			assertTrue(content.contains(StringDecoder.decode("")));

		} catch (ErrorCodeException e) {
			e.printStackTrace();

		}

		try {
			// This attempt is expected to fail
			fc.decryptFileToString(f, StringDecoder.decode(""));
			fail(StringDecoder.decode(""));

		} catch (ErrorCodeException e) {
			System.out.println(e.getMessage());
		}
	}

	public void testDecodeString() {
		String key = StringDecoder.decode("");

		String decoded = FileCipher2.encryptForUrl(key);

		assertEquals(StringDecoder.decode(""), decoded);
	}

	public void testStreamRoundTrip() {
		String key = "";
		try {
			String content = FileUtils2.readFileToString(new File(StringDecoder.decode(""), StringDecoder.decode("")));

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			OutputStream os = new FileCipher2(true).encryptingOutputStream(baos, key);

			os.write(content.getBytes(StandardCharsets.UTF_8));
			os.close();

			byte[] bytes = baos.toByteArray();

			ByteArrayInputStream bios = new ByteArrayInputStream(bytes);

			assertEquals(content, FileUtils2.readStreamToString(new FileCipher2(true).decryptingInputStream(bios, key)));

			System.out.println(new StringBuilder(StringDecoder.decode("")).append(content.length()).append(StringDecoder.decode("")).append(bytes.length).toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testFileOperations() {

		File root = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		File file = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		File tempFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		File otherTempFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));

		try {
			long originalTimestamp = root.lastModified();
			long originalLength = root.length();
			String originalHashValue = DigestUtils.hashFile(root);

			FileInspector.selectImplementation();
			
			/*
			 * PART 1 -- Round trips with the temp file
			 */
			
			if (tempFile.exists()) {
				tempFile.delete();
			}
			FileUtils2.writeStringToFile(tempFile, StringDecoder.decode(""));

			
			// Create a second temp file
			if (otherTempFile.exists()) {
				otherTempFile.delete();
			}
			FileUtils2.writeStringToFile(otherTempFile, StringDecoder.decode(""));
			
			// Print a system property
			System.out.println(new StringBuilder(StringDecoder.decode("")).append(System.getProperty(StringDecoder.decode(""))).toString());
			
			// Prepare stats about the temp file
			long tempFileOriginalLength = tempFile.length();
			
			// Encrypt and decrypt in place, the length must be restored
			assertEquals(1, new FileCipher2(true).encryptInPlace(tempFile, StringDecoder.decode("")));
			assertEquals(1, new FileCipher2().decryptInPlace(tempFile, StringDecoder.decode("")));
			assertEquals(tempFileOriginalLength, tempFile.length());
			
			
			// Same round trip with the constructor modes swapped
			assertEquals(1, new FileCipher2().encryptInPlace(tempFile, StringDecoder.decode("")));
			assertEquals(1, new FileCipher2(true).decryptInPlace(tempFile, StringDecoder.decode("")));
			assertEquals(tempFileOriginalLength, tempFile.length());
			
			// Encrypt the second temp file with an empty key
			assertEquals(1, new FileCipher2().encryptInPlace(otherTempFile, ""));
			
			/*
			 * PART 2 -- Round trip with the original file
			 */
			FileCipher2 fc = new FileCipher2();
			assertEquals(1, fc.encryptInPlace(root, ""));
			assertEquals(1, fc.probeFileWithKey(root, ""));
			assertEquals(2, fc.probeFileWithKey(root, StringDecoder.decode("")));
			assertEquals(0, fc.probeFileWithKey(file, StringDecoder.decode("")));
			
			assertEquals(1, fc.probeFile(root));
			assertEquals(0, fc.probeFile(file));

			// Decryption with this key is expected to fail with -4
			assertEquals(-4, fc.decryptInPlace(root, StringDecoder.decode("")));

			// Decrypt with the empty key used for encryption
			assertEquals(1, fc.decryptInPlace(root, ""));

			// Now check all properties of the original file to make sure the contents have not been modified between encryption and decryption
			assertEquals(originalTimestamp, root.lastModified());
			assertEquals(originalLength, root.length());

			// Now check the hash of both files to make sure they are the equal
			assertEquals(originalHashValue, DigestUtils.hashFile(root));
 
		} catch (Exception e) {
			fail(e.getMessage());
		}
	}

	public void testDecodeEmpty() {
		String text = StringDecoder.decode("");

		try {
			String result = FileCipher2.decryptText(text);

			assertEquals("", result);

		} catch (ErrorCodeException e) {
			e.printStackTrace();
		}
	}

	public void testByteRoundTrip() {
		String source = StringDecoder.decode("");
		String plainText = StringDecoder.decode("");

		try {
			byte[] encrypted = FileCipher2.encryptBytes(plainText.getBytes(), source);
			byte[] decrypted = FileCipher2.decryptBytes(encrypted, source);

			String inflatedPlainText = new String(decrypted);
			assertEquals(StringDecoder.decode(""), inflatedPlainText);
			System.out.println(new StringBuilder(StringDecoder.decode("")).append(plainText.getBytes().length).append(StringDecoder.decode("")).append(encrypted.length).toString());
		} catch (ErrorCodeException e) {
			e.printStackTrace();
		}
	}

}
