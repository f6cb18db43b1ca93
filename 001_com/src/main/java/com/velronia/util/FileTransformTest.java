/*
 * Reads a file, rewrites its links through HtmlLinkRewriter, and writes the result to another
 * file. The converter prefixes and quotes any link that starts, ignoring case, with either of two
 * prefixes, and leaves other links unchanged. The test asserts only that the output differs from
 * the input ignoring case. IO exceptions are printed and do not fail the test.
 */
package com.velronia.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class FileTransformTest extends TestCase {

	public void testTransform() {
		try {
			
			String original = FileUtils.readFile(StringDecoder.decode(""));
	
			String rewritten =new HtmlLinkRewriter().rewriteLinks( original, new StringConverter() {
				@Override
				public String convert(String what) {
					// A null link converts to an empty string rather than being passed through.
					if ( what == null ) { return "";}
					if ( what.toLowerCase().startsWith(StringDecoder.decode(""))
							|| what.toLowerCase().startsWith(StringDecoder.decode(""))) {
						return new StringBuilder(StringDecoder.decode("")).append(FileUtils.quote(what)).toString();	
					}
					return what;
				}
			} );
			assertTrue( ! original.equalsIgnoreCase( rewritten ) );
			FileUtils.writeFile( new File( StringDecoder.decode(""),StringDecoder.decode("")), rewritten );
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/*
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/*
	 * @see TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

}
