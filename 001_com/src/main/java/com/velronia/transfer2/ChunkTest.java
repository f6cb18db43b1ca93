/*
 * Reads a file page by page through PagedFileReader and asserts that each full page is exactly
 * 20971520 bytes, printing each page's number and length.
 */
package com.velronia.transfer2;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ChunkTest {
	@Test
	public void testChunks() {
		checkChunks(unnamed.L.m(""));
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}
	
	private void checkChunks( String filename ) {

		File file = new File( unnamed.L.m(""), filename );
		PagedFileReader pr;
		try {
			pr = new PagedFileReader(file);
			long total = pr.getPageCount();
			byte[] b;
			for( int i=0; i<total; i++ ) {
				b = pr.readPage();
				// The last page may be shorter, so it is checked only when the file length equals
				// the page size; a 20971520-byte file gives one page, and that single page is
				// still asserted.
				if ( i < total - 1 || file.length() == pr.getPageSize() )
					Assert.assertEquals( 20971520L, b.length );	// Every chunk except the last one must have the full chunk size
				System.out.println( unnamed.L.m("") + (i+1) + unnamed.L.m("") + b.length );
			}
			
		} catch (IOException e) {
			Assert.fail(e.getMessage());

		}	// end catch
	}	// end method
}	// end class
