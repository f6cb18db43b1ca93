package com.velronia.storage.journal;

import com.velronia.core.exceptions.CheckedWrapperException;

import java.io.File;

import junit.framework.TestCase;

public class FileListingTest extends TestCase {

	/**
	 * Creates an index that uses the test file.
	 */
	private CacheIndex createHarness() {
		
		
		return new CacheIndex() {

			@SuppressWarnings("nls")
			protected String getSeparator() {
				return unnamed.A.j("");
			}

			@SuppressWarnings("nls")
			protected File getIndexFile() {
				return fixtureFile();
			}
		
		};
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	
	/**
	 * The index file used by the test
	 * @return
	 */
	@SuppressWarnings("nls")
	private File fixtureFile() {
		
		return new File( unnamed.A.j(""), unnamed.A.j("") );
	}
	
	
	@SuppressWarnings({ "unused", "nls" })
	public void testCollectEntries() {

		// Start from fresh so that we can test appending the entries in the 
		// right order
		fixtureFile().delete();
		
		// This will be the value in the bins
		String fileName = unnamed.A.j("");

		CacheIndex bin = createHarness();
		
		try {
			bin.add2( unnamed.A.j(""), unnamed.A.j("") );
			bin.add2( unnamed.A.j(""), unnamed.A.j("") );
			bin.add2( unnamed.A.j(""), fileName );
			
		} catch (CheckedWrapperException e) {
			fail( e.getMessage() );
		}
		bin.save();

		bin = createHarness();
		assertEquals( 1, bin.size() ); 
		assertEquals( 3, bin.getValues( unnamed.A.j("") ).size() );

		assertTrue( bin.getValues( unnamed.A.j("") ).contains( fileName ) );
	}


}
