/*
 * JUnit 3 tests that build MailHeaders objects from property files in one directory and check what
 * their accessors return. Each test builds a fresh MailHeaders for each file and repeats the
 * lookup-then-check sequence on it. setUp and tearDown only delegate to TestCase, so the tests
 * share no state.
 */
package com.velronia.mail.attach;

import com.velronia.util.FileUtils2;

import java.io.File;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class PropertyStoreTest extends TestCase {

	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	public void testLookupMissing() 
	{
		File dir = new File(StringDecoder.decode(""));
		File propertyFile = new File(dir, StringDecoder.decode(""));

		MailHeaders props1 = new MailHeaders(propertyFile);
		MailHeaders props = props1;
		String subject1 = null;
		assertNotNull(subject1 = props1.getRawHeader(StringDecoder.decode("")));

		String receivedIp = props1.getSenderIp();
		assertEquals(StringDecoder.decode(""), receivedIp);		

		File propertyFile2 = new File(dir, StringDecoder.decode(""));
		props1 = new MailHeaders(propertyFile2);
		props = props1;
		
		assertNotNull(subject1 = props1.getRawHeader(StringDecoder.decode("")));
		// The second file must still give a raw header but no sender IP, which covers the case
		// where that value is missing.
		assertNull(receivedIp = props1.getSenderIp());		
	}

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}

  public void testRoundTrip() 
  {
    File dir = new File(StringDecoder.decode(""));
    File propertyFile = new File(dir, StringDecoder.decode(""));
    
    MailHeaders props1 = new MailHeaders(propertyFile);
    MailHeaders props = props1;
    String subject1 = null;
    // Assigning inside the assertion keeps the raw header, so parseAddress below can be checked
    // against it.
    assertNotNull(subject1 = props1.getRawHeader(StringDecoder.decode("")));
    
    String subject2 = null;
    // The expected address is captured inside the call, and createFile must return true for the
    // test to go on.
    assertTrue(FileUtils2.createFile(subject2 = StringDecoder.decode(""), true));
    
    assertEquals(subject2, props1.parseAddress(subject1));
    
    File propertyFile2 = new File(dir, StringDecoder.decode(""));
    props1 = new MailHeaders(propertyFile2);
    props = props1;
    
    assertNotNull(subject1 = props1.getRawHeader(StringDecoder.decode("")));
    assertEquals(StringDecoder.decode(""), props1.parseAddress(subject1));
    
    File propertyFile3 = new File(dir, StringDecoder.decode(""));
    props1 = new MailHeaders(propertyFile3);
    props = props1;
    
    assertNotNull(subject1 = props1.getRawHeader(StringDecoder.decode("")));
    assertEquals(StringDecoder.decode(""), props1.parseAddress(subject1));
  }
}
