package com.velronia.cache;

import unnamed.StringDecoder;

import java.io.File;

import junit.framework.TestCase;
import com.velronia.errors.AppException;
import com.velronia.files.FileInfoTool;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class FileCacheTest extends TestCase
{

  /*
   * @see TestCase#tearDown()
   */
  protected void tearDown() throws Exception
  {
    super.tearDown();
  }

  /*
   * @see TestCase#setUp()
   */
  protected void setUp() throws Exception
  {
    super.setUp();
  }
  /**
   * Checks that saved entries are read back as integers
   */
  public void testPersistence ()
  {
    File cacheFile = new File (StringDecoder.decode(""), 
        StringDecoder.decode(""));
    try
    {
      cacheFile.delete ();
      PersistentHashtable persistentHashtable = 
        new PersistentHashtable (cacheFile, PersistentHashtable.INTEGER_TYPE);
      persistentHashtable.put (StringDecoder.decode(""), 333);
      persistentHashtable.put (StringDecoder.decode(""), 444);
      persistentHashtable.put (StringDecoder.decode(""), 55555);
      persistentHashtable.save ();

      persistentHashtable = 
        new PersistentHashtable (cacheFile, PersistentHashtable.INTEGER_TYPE);
      if (! (persistentHashtable.get (StringDecoder.decode("")) instanceof Integer))
      {
        fail (StringDecoder.decode(""));
      }
      assertEquals (((Integer) persistentHashtable.get (StringDecoder.decode(""))).toString ()
          , (StringDecoder.decode("")));
      assertEquals (((Integer) persistentHashtable.get (StringDecoder.decode(""))).toString ()
          , (StringDecoder.decode("")));
      assertEquals (((Integer) persistentHashtable.get (StringDecoder.decode(""))).toString ()
          , (StringDecoder.decode("")));

      persistentHashtable = 
        new PersistentHashtable (null, PersistentHashtable.INTEGER_TYPE);
      assertNull (persistentHashtable.get (StringDecoder.decode("")));
    }
    catch (Exception e)
    {
      e.printStackTrace ();
    }
  }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Test Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void testBuildHeaders()
	{
		File dir		= new File("");
		File inFile		= new File(dir, "");
		Map<String, String>map = new HashMap<String, String>();
		String testString = "";
		map.put("", testString);
		map.put("", testString.length() + "");
		
		String headers = new FileCache().buildHeaders(inFile, map, false);
		assertNotNull(headers);
		assertTrue(headers.length() > 0);
	}
	
	/**
	 * Saves the specified sample file into the cache file. The sample file has its timestamp
	 * changed beforehand. The test is considered to have succeeded if the sample file is
	 * restored from the cache file and the timestamp set on the original file remains the
	 * same for the extracted file.
	 * 
	 * Note that the timestamp set on the saved file (the cache file) is not checked.
	 */
	private void verifyRoundTrip(File sampleFile, File sourceFile, File cacheFile, boolean gzip)
	{
		// 1. Create the sample file, since this is the one we will be testing against
		if (sampleFile.exists() == false) {
			FileInfoTool.createOperations().copyContents(sourceFile, sampleFile);
		}
		
		// 2. Now, alter the timestamp of the test file
		long timestamp = new GregorianCalendar(2021, 1, 1, 12, 15).getTimeInMillis();
		sampleFile.setLastModified(timestamp);
		
		// 3. Remove a cache file left over from an earlier run
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
						
		FileCache tool = new FileCache();
		String origHeaders = "";		
		try
		{
			// 4. Save the headers, so the cache file size can be checked
			origHeaders = tool.buildHeaders(sampleFile, null, gzip);
			// 5. Store the sample file into the cache file
			tool.store(sampleFile, null, cacheFile, gzip);
		}
		catch (AppException e) {
			fail(e.getMessage());
		}
		assertTrue(cacheFile.exists());
		if (gzip == false) {
			assertEquals(origHeaders.length() + sampleFile.length(), cacheFile.length());
		}

		// 6. Now, remove the sample file, since
		//    we're going to be extracting it from the saved cache file (created above)
		sampleFile.delete();
		
		// 7. Now, retrieve the original file
		try
		{
			tool.readFileHeaders(cacheFile);
		}
		catch (AppException e) {
			fail(e.getMessage());
		}
		
		// 8. Verify that the sample file was recreated
		assertTrue(sampleFile.exists());
		
		// 9. Verify that the timestamp on the sample file was correctly set
		assertEquals(timestamp, sampleFile.lastModified());
		
		// 10. Remove the cache file that we just created
		cacheFile.delete();
	}	

	public void testFileCache()
	{
		File dir			= new File("");
		FileCache tool 		= new FileCache();
		
		verifyRoundTrip(new File(dir, ""), new File(dir, ""), new File(dir, tool.getMimeType(new File(dir, ""))), true);
		
		File inputFile	= new File(dir, "");
		File oracle		= new File(dir, "");
		File cache		= new File(dir, tool.getMimeType(inputFile));
		
		// Store without compression, then restore
		verifyRoundTrip(inputFile, oracle, cache, false);

		// Store with compression, then restore
		verifyRoundTrip(inputFile, oracle, cache, true);
		
		// Do the same for another file
		inputFile	= new File(dir, "");
		oracle		= new File(dir, "");
		cache		= new File(dir, tool.getMimeType(inputFile));
		
		verifyRoundTrip(inputFile, oracle, cache, true);
		verifyRoundTrip(inputFile, oracle, cache, false);
		verifyRoundTrip(inputFile, oracle, cache, true);
		verifyRoundTrip(inputFile, oracle, cache, false);
	
		// Do the same for another file
		inputFile	= new File(dir, "");
		oracle		= new File(dir, "");
		cache		= new File(dir, tool.getMimeType(inputFile));
		
		verifyRoundTrip(inputFile, oracle, cache, true);
		verifyRoundTrip(inputFile, oracle, cache, false);

		inputFile	= new File(dir, "");
		oracle		= new File(dir, "");
		cache		= new File(dir, tool.getMimeType(inputFile));

		verifyRoundTrip(inputFile, oracle, cache, false);
		verifyRoundTrip(inputFile, oracle, cache, true);	
	}
}
