/*
 * JUnit 3 tests that drive HttpFetcher's byte, file and text fetching. Each test builds its own
 * fetcher.
 */
package com.velronia.net.lookup;

import com.velronia.http.HttpFetcher;
import com.velronia.util.TempFileManager;


import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class LookupTest extends TestCase {
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
	public void testLoadBytes(){
		try{
			String path = StringDecoder.decode("");
			// Fetches first from a decoded path, then from a local file's URI built with toURI,
			// asserting a non-null array each time.
			byte[] bytes = new HttpFetcher().fetchBytes(path);
			assertTrue(bytes != null);
			System.out.println(StringDecoder.decode("") + bytes.length + StringDecoder.decode(""));

			File file = new File(StringDecoder.decode(""));
			path = file.toURI().toString();
			bytes = new HttpFetcher().fetchBytes(path);
			assertTrue(bytes != null);
			System.out.println(StringDecoder.decode("") + bytes.length + StringDecoder.decode(""));
			
			path =StringDecoder.decode("");
			assertTrue(bytes != null);
			System.out.println(StringDecoder.decode("") + bytes.length + StringDecoder.decode(""));

		} catch(IOException e){
			e.printStackTrace();
		}

	}
	
	public void testFileOperations(){
		String url = StringDecoder.decode("");
		File tempFile = TempFileManager.getInstance().createUniqueTempFile();
		try {
			// The first download into the temp file must report true. The second URL must raise
			// FileNotFoundException, and fail is reached only if it doesn't.
			assertTrue(new HttpFetcher().downloadFile(tempFile, url));
			
			url = StringDecoder.decode("");
			try{
				new HttpFetcher().downloadFile(tempFile, url);
				fail(StringDecoder.decode(""));
			} catch (FileNotFoundException e){
				// Expecting this exception. Do nothing
			}
		
		} catch (IOException e) {
			fail(StringDecoder.decode("") + e.getMessage());
		} finally {
			// Runs on every path, so the temp file is removed even when an assertion fails.
			tempFile.delete();
		}
	}

	/**
	 * Tests a case where lookup fails
	 */
	public void testLookupFailure(){
        try {
        	String url = StringDecoder.decode("");
        	HttpFetcher so = new HttpFetcher();
        	// Sets four request headers, one with an empty value, before the fetch with 30000 as
        	// its second argument.
        	so.setRequestHeader(StringDecoder.decode(""), StringDecoder.decode(""));
        	so.setRequestHeader(StringDecoder.decode(""), "");
        	so.setRequestHeader(StringDecoder.decode(""), StringDecoder.decode(""));
        	so.setRequestHeader(StringDecoder.decode(""), StringDecoder.decode(""));
			assertTrue(so.fetchText(url, 30000).length() > 0);
			
			so = new HttpFetcher();
			String text = so.fetchText(StringDecoder.decode(""));
			System.out.println(text);
			
			so = new HttpFetcher();
			so.fetchText(StringDecoder.decode(""));
			// Reached only if the third fetch returns normally. The FileNotFoundException handler,
			// listed before the IOException one, treats that exception as the expected result.
			fail(StringDecoder.decode(""));
		} catch(java.io.FileNotFoundException e){ // Expected exception
		} catch(java.io.IOException e){
			System.out.println(StringDecoder.decode("") + e.getMessage());
		}
	}
}
