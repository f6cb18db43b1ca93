/*
 * Unit test that builds text from decoded bytes, runs ScriptDetector.countScriptPercent over it
 * with several Mode values, and asserts on each returned percentage while printing it.
 */
package com.velronia.util;

import java.io.UnsupportedEncodingException;

import com.velronia.util.ScriptDetector.Mode;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class ByteSequenceTest extends TestCase {
	public ByteSequenceTest() {
	}
	
	public void testDetection() {
		// The bytes come from ByteEncoder.decode applied to the characters of a decoded literal,
		// and are then turned into a String with a named charset.
		byte[] b1 = ByteEncoder.decode(StringDecoder.decode("").toCharArray());
		
		try {
			// If the charset name is not supported, the constructor throws
			// UnsupportedEncodingException, and the catch below turns that into a test failure.
			String alphabet = new String(b1, "");	
			ScriptDetector item = new ScriptDetector();

			int percent = item.countScriptPercent( alphabet, Mode.debug );
			assertTrue( percent > 0);
			System.out.println(StringDecoder.decode("")+percent+StringDecoder.decode("") );
			
			percent = item.countScriptPercent( alphabet, Mode.ETHIOPIAN );
			assertTrue( percent > 0);
			System.out.println(StringDecoder.decode("")+percent+StringDecoder.decode("") );
			
			percent = item.countScriptPercent( alphabet, Mode.GREEK );
			assertTrue( percent > 0);
			System.out.println(StringDecoder.decode("")+percent+StringDecoder.decode(""));
		
			percent = item.countScriptPercent( alphabet, Mode.RUSSIAN );
			// Of the four modes tried on this text, only RUSSIAN is expected to give exactly zero.
			assertTrue( percent == 0);
			System.out.println(StringDecoder.decode("")+percent+StringDecoder.decode(""));

			alphabet = StringDecoder.decode("");
			// The same Mode.debug call is repeated on new text, first with the detector's debug
			// field set false and then set true; both runs must still give a positive percentage.
			item.debug = false;
			percent = item.countScriptPercent( alphabet, Mode.debug );
			assertTrue( percent > 0);
			System.out.println(StringDecoder.decode("")+percent+StringDecoder.decode(""));

			StringDecoder.decode("");
			alphabet = StringDecoder.decode("");
			item.debug = true;
			percent = item.countScriptPercent( alphabet, Mode.debug );
			assertTrue( percent > 0);
			System.out.println(StringDecoder.decode("")+percent+StringDecoder.decode(""));
			
		} catch (UnsupportedEncodingException e) {
			fail( e.getMessage() );
		}
	}
}
