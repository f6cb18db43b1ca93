/*
 * Runs both extractor subclasses on two fixed archive paths and checks that each reports success,
 * printing the extracted text for inspection. Those archives must exist on disk; otherwise extract
 * returns a NOT_FOUND result and the assertion fails.
 */
package com.velronia.app.extract;

import java.io.File;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class ExtractorTest extends TestCase {

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	public void testExtraction() {
		FileExtractor fe = new FileExtractor();
		ExtractResult result = fe.extract( new File( StringDecoder.m(""), StringDecoder.m(""))); //$NON-NLS-1$  $NON-NLS-2$
		assertTrue( result.isSuccess());
		System.out.println(result.getText());
		System.out.println();
		System.out.println();
		
		MultiFileExtractor mfe = new MultiFileExtractor();
		result = mfe.extract( new File( StringDecoder.m(""), StringDecoder.m(""))); //$NON-NLS-1$  $NON-NLS-2$
		assertTrue( result.isSuccess());
		System.out.println(result.getText());
	}
}
