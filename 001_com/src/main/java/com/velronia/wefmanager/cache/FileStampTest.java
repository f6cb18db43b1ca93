/*
 * Checks FileStamp parsing. Two parts fill the size and the timestamp, and a single part leaves
 * the timestamp at 0.
 */
package com.velronia.wefmanager.cache;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class FileStampTest {

  @Before
  public void setUp() throws Exception {
  }

  @After
  public void tearDown() throws Exception {
  }

  @Test
  	public void testParsing ()  {
  	FileStamp stamp ;
  	 
  	stamp = new FileStamp(unnamed.StringDecoder.decode("")); 
  	Assert.assertEquals (123, stamp.size); 
  	Assert.assertEquals (456, stamp.timestamp);
  	 
  	stamp = new FileStamp(unnamed.StringDecoder.decode("")); 
  	Assert.assertEquals (123456, stamp.size); 
  	Assert.assertEquals (0, stamp.timestamp);
   	
  	// Blank input returns from the constructor early, so both fields keep Java's default of 0.
  	stamp = new FileStamp("");
  	Assert.assertEquals (0, stamp.size); 
  	Assert.assertEquals (0, stamp.timestamp);  	
  }	

}
