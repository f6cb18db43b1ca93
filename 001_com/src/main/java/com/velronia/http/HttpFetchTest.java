/*
 * Exercises HttpFetcher by downloading to a temp file, fetching text with custom request headers,
 * and fetching bytes from both a remote address and a local file URI. A missing resource is
 * expected to surface as FileNotFoundException, and each test treats catching that exception as a
 * pass.
 */
package com.velronia.http;

import com.velronia.util.TempFileManager;


import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class HttpFetchTest extends TestCase {

	public void testDownloadToFile(){
		String url = StringDecoder.m("") ;
		// The finally block deletes the temp file whether the download passes or fails.
		File fileTemp = TempFileManager.getInstance().newTempFile() ;
		try {
			assertTrue( new HttpFetcher().downloadFile( fileTemp, url ) ) ;
			
			url = StringDecoder.m("") ;
			try{
				// Reaching fail means the second address did not raise FileNotFoundException,
				// because the catch below treats that exception as the pass case.
				new HttpFetcher().downloadFile( fileTemp, url ) ;
				fail( StringDecoder.m("") ) ;
			} catch( FileNotFoundException e ){
				// as expected
			}
			
		} catch (IOException e) {
			fail( StringDecoder.m("") + e.getMessage() ) ;
		} finally {
			fileTemp.delete() ;
		}
	}
	
	public void testFetchErrors(){
		try {
			{
				String url = StringDecoder.m("") ;
				HttpFetcher fetcher = new HttpFetcher() ;
				fetcher.setRequestHeader( StringDecoder.m("") , StringDecoder.m("") ) ;
				fetcher.setRequestHeader( StringDecoder.m("") , "" ) ;
				fetcher.setRequestHeader( StringDecoder.m("") , StringDecoder.m("") ) ;
				fetcher.setRequestHeader( StringDecoder.m("") , StringDecoder.m("") ) ;
				// This uses the overload that takes an extra int argument of 30000, and the
				// response must be non-empty for the block to pass.
				String text = fetcher.fetchText( url, 30000 ) ;
				assertTrue( text.length() > 0 ) ;
			}
			
			{
				String url = StringDecoder.m("") ;
				HttpFetcher fetcher = new HttpFetcher() ;
				String text = fetcher.fetchText( url ) ;
				System.out.println( text ) ;
				
				url = StringDecoder.m("") ;
				HttpFetcher fetcher2 = new HttpFetcher() ;
				fetcher2.fetchText( url ) ;
				// Runs only if the second fetch returns normally. A FileNotFoundException jumps to
				// the catch below, while any other IOException is only printed and does not fail
				// the test.
				fail( StringDecoder.m("") ) ;
			}
		} catch( FileNotFoundException e  ){
			// expected
		} catch (IOException e) {
			System.out.println( StringDecoder.m("") + e.getMessage() ) ;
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
	
	/**
	 * This method tests fetching bytes from a URL and from a local file URI
	 */
	public void testFetchBytes(){
		try {
			String urlAddress = StringDecoder.m("") ;
			byte[] testBytes = (new HttpFetcher()).fetchBytes( urlAddress ) ;
			assertTrue( testBytes != null ) ;
			
			System.out.println( StringDecoder.m("") 
					+ testBytes.length + StringDecoder.m("") ) ;

			// Builds a file URI from a local path so that fetchBytes is also tried on a file
			// scheme rather than a remote one.
			urlAddress = (new File( StringDecoder.m("") )).toURI().toString() ;
			testBytes = (new HttpFetcher()).fetchBytes( urlAddress ) ; 
			assertTrue( testBytes != null ) ;
			
			System.out.println( StringDecoder.m("")  
					+ testBytes.length + StringDecoder.m("") ) ;
			
			urlAddress = StringDecoder.m("") ;
			assertTrue( testBytes != null ) ;
			
			System.out.println( StringDecoder.m("") 
					+ testBytes.length + StringDecoder.m("") ) ;

		} catch (IOException e) {
			// An IOException here only prints a stack trace, so a failed fetch does not fail this
			// test.
			e.printStackTrace();
		}
	}
}
