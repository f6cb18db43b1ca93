/*
 * A JUnit 3 test case whose four methods each fail as soon as they are called. Their names lack
 * the "test" prefix, so JUnit 3 does not collect them as tests. setUp and tearDown only defer to
 * the superclass.
 */
package com.velronia.filetest;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class PlaceholderTest extends TestCase {
	
	public PlaceholderTest(){
		
	}
	
	/**
	 * Stops with the decoded message; no state is touched first.
	 */
	public void placeholderOne(){
		fail( StringDecoder.decode(""));
	}

	public void placeholderTwo(){
		fail( StringDecoder.decode(""));
	}

	public void placeholderThree(){
		fail( StringDecoder.decode(""));
	}

	public void placeholderFour(){
		fail( StringDecoder.decode(""));
	}

	/**
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
