package com.velronia.util;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class ConfigStoreTest extends TestCase {
	
	public void checkStore() {
		
		LicenseFile lf = new LicenseFile();
		lf.loadIfExists();
		
		assertNull( lf.getProperty( StringDecoder.decode( ""))); 
		
		// add something 
		String key = StringDecoder.decode( "");
		String value = StringDecoder.decode( "");
		
		lf.setProperty( key, value, true);

		assertEquals( StringDecoder.decode(""), lf.getProperty( StringDecoder.decode( ""))); 
		assertEquals( StringDecoder.decode(""), System.getProperty( StringDecoder.decode( ""))); 
		
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	public void checkSystemProperties() { 

		LicenseFile lf 	= new LicenseFile();
		
		// set a system variable 
		System.setProperty( StringDecoder.decode(""), StringDecoder.decode(""));
		
		// load it up 
		lf.loadIfExists();
		
		// change it 
		System.setProperty( StringDecoder.decode(""), StringDecoder.decode("")); 

		// see if it reloads it 
		assertFalse( lf.reloadIfModified() ); 
		
		// see if it got loaded into the system property		
		assertEquals( StringDecoder.decode(""), System.getProperty( StringDecoder.decode(""))); 
		assertEquals( StringDecoder.decode(""), System.getProperty( StringDecoder.decode(""))); 
		
		// print the last modified time
		System.out.println( StringDecoder.decode("")
				+ lf.getLastModifiedText());
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
