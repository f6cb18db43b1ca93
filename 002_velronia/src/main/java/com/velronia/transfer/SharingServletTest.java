/*
 * JUnit 4 test that prints one decoded message per element of a two-element byte array; both
 * elements are null, so the first branch runs twice and nothing is asserted.
 */
package com.velronia.transfer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class SharingServletTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}
	
	@Test
	public void testServletOutput(){
		final byte[][] ARRAY = new byte[2][];
		
		for (byte[] entry : ARRAY) {
		  if (entry == null) {
		    System.out.println(StringDecoder.decode(""));
		  } else {
		    System.out.println(StringDecoder.decode(""));
		  }
		}  
	}

}
