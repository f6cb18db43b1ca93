/*
 * JUnit tests that read a source file in 5 MiB pieces and send each piece through HttpFetcher with
 * a random upload id, the piece's 1-based number and the total piece count, then check the
 * response text. setUp starts the server before the first test, guarded by a static flag. One test
 * reads characters through a Reader; the other reads raw bytes through a FileInputStream, which
 * ByteEncoder turns into text before sending. Both write only the final piece's response to the
 * destination file.
 */
package com.velronia.wefmanager.action;

import com.velronia.http.HttpFetcher;
import com.velronia.util.ByteEncoder;
import com.velronia.util.FileUtils2;
import com.velronia.sradef.SradefLauncher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ChunkedUploadTest {
	
	/**
	 * Static because JUnit creates a new instance for each test method, so an instance field would
	 * reset and setUp would launch the server again.
	 */
	static boolean initialized = false;
	@Test
	public void testWriteChunksFromReader(){
		// Simulate streaming a file in chunks
		try{
			File sourceFile = new File( unnamed.L.m(""));
			File destFile = new File( unnamed.L.m("") );
			// 5 * 1024 * 1024 = 5,242,880 units per read, and also the buffer length.
			int chunkSize = 5 * 1024 * 1024;

			Reader reader = new BufferedReader(new FileReader(sourceFile));
			char[] chunkBuffer = new char[chunkSize]; // read in 5mb chunks; max 5mb

			// Figure out how many chunks there would be.
			int numberOfChunks = (int) (sourceFile.length() / chunkSize);
			// Rounds up. A 12 MiB file gives 12 / 5 = 2 full chunks with 2 MiB left over, so 3
			// chunks. An empty file gives 0 chunks.
			if ((sourceFile.length() % chunkSize) > 0) {
				numberOfChunks ++;
			}
			String id = FileUtils2.randomString(20); // a random id shared by all chunks of one upload
			int bytesRead;
			int chunkNumber = 1;
			// chunkNumber starts at 1, so it equals numberOfChunks on the final piece. Every
			// earlier read is expected to fill the buffer.
			while ((bytesRead = reader.read(chunkBuffer)) != -1) {
				if (chunkNumber < numberOfChunks){ // not the last chunk
					Assert.assertEquals(bytesRead, chunkSize);
				}

				String stringDataInfile = buildPayloadFromChars( chunkBuffer, numberOfChunks, chunkNumber, id);

				// Only the response to the last chunk is kept in destFile.
				if (chunkNumber == numberOfChunks) {
					FileUtils2.writeFile( destFile, stringDataInfile);
				}
				chunkNumber++;
			}
			reader.close();
		}catch( IOException e){
			Assert.fail(e.getMessage());
		}
	}

	/**
	 * Copies the chunk and its metadata into a string map and passes it with urlStr to fetchText.
	 * The bytes are encoded to text because the map holds only strings. Returns the response body,
	 * or null when fetchText throws IOException.
	 */
	private String buildPayloadFromBytes( byte[] chunkBuffer, int numChunks, int chunkNumber, String id, String fileName, String pw) {
		HttpFetcher loader = new HttpFetcher();
		String urlStr = "";
		String body = null;

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put( "uid", unnamed.L.m("") );
		parameters.put( "", pw);
		parameters.put( unnamed.L.m(""), unnamed.L.m("") );
		parameters.put( unnamed.L.m(""), new String( ByteEncoder.encode(chunkBuffer)));
		parameters.put( unnamed.L.m(""), id);
		parameters.put( unnamed.L.m(""), chunkNumber + "");
		parameters.put( unnamed.L.m(""), numChunks + "");
		parameters.put( unnamed.L.m(""), "");
		parameters.put( unnamed.L.m(""), "");
		parameters.put( unnamed.L.m(""), unnamed.L.m("") );
		parameters.put( unnamed.L.m(""), fileName);
		try{
			body = loader.fetchText(urlStr, parameters);
		}catch( IOException e){
			body = null;
		}
		return body;
	}

	@Before
	public void setUp() throws Exception {
		// Start the server once for all tests
		if (!initialized){
			// Starts the server in-process by calling its main with no arguments.
			SradefLauncher.main(new String[0]);
			initialized = true;
		}
	}

	@Test
	public void testWriteChunksFromStream(){	// Simulate streaming a file in chunks
		try{
			File sourceFile = new File( unnamed.L.m(""));
			File destFile = new File( unnamed.L.m("") );
			int chunkSize = 5 * 1024 * 1024;

			FileInputStream inputStream = new FileInputStream(sourceFile);
			byte[] chunkBuffer = new byte[chunkSize]; // read in 5mb chunks; max 5mb

			// Figure out how many chunks there would be.
			int numberOfChunks = (int) (sourceFile.length() / chunkSize);
			if ((sourceFile.length() % chunkSize) > 0) {
				numberOfChunks ++;
			}
			String id = FileUtils2.randomString(20); // a random id shared by all chunks of one upload
			int bytesRead;
			int chunkNumber = 1;
			while ((bytesRead = inputStream.read(chunkBuffer)) != -1) {
				if (chunkNumber < numberOfChunks){ // not the last chunk
					Assert.assertEquals(bytesRead, chunkSize);
				}

				// Passes the source file's name and an empty value for pw.
				String stringDataInfile = buildPayloadFromBytes( chunkBuffer, numberOfChunks, chunkNumber, id, sourceFile.getName(), "");
				// A null body means fetchText threw, so this fails the test on any transport
				// error.
				Assert.assertNotNull(stringDataInfile);

				if (chunkNumber == numberOfChunks) {
					FileUtils2.writeFile( destFile, stringDataInfile);
					// The final response must contain the marker somewhere after position 0. Each
					// intermediate response must instead start with a marker.
					Assert.assertTrue( stringDataInfile.indexOf(unnamed.L.m("")) > 0);
				}else{ // intermediate chunk
					Assert.assertTrue( stringDataInfile.startsWith( unnamed.L.m("")));
				}
				chunkNumber++;
			}
			inputStream.close();
		}catch( IOException e){
			Assert.fail(e.getMessage());
		}
	}

	/**
	 * The character variant sends the whole buffer as a String and omits the file name and the
	 * extra fields that the byte variant sets.
	 */
	private String buildPayloadFromChars( char[] chunkBuffer, int numChunks, int chunkNumber, String id) {
		HttpFetcher loader = new HttpFetcher();
		String urlStr = "";
		String body = null;

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put( "uid", unnamed.L.m("") );
		parameters.put( "", "");
		parameters.put( unnamed.L.m(""), unnamed.L.m("") );
		parameters.put( unnamed.L.m(""), new String( chunkBuffer));
		parameters.put( unnamed.L.m(""), id);
		parameters.put( unnamed.L.m(""), chunkNumber + "");
		parameters.put( unnamed.L.m(""), numChunks + "");
		try{
			body = loader.fetchText(urlStr, parameters);
		}catch( IOException e){
			body = null;
		}
		return body;
	}

	@After
	public void tearDown() throws Exception {
	}
}
