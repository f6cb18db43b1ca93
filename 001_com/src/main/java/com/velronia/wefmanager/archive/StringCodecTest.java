/*
 * Runs three fixed inputs through MessageProcessor.collapseWhitespace and compares each result
 * with its expected string. Each extra case sits in its own block, so the input and result names
 * can repeat without clashing.
 */
package com.velronia.wefmanager.archive;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class StringCodecTest {

  @Before
  public void setUp() throws Exception {
  }

  @After
  public void tearDown() throws Exception {
  }

  @Test
  public void testEncoding() {
    String input = unnamed.StringDecoder.decode("");
  	// The comparison uses equals, so the result must match exactly, including letter case and any
  	// leading or trailing spaces. The first argument to assertTrue is only the failure message.
  	String data = MessageProcessor.getInstance().collapseWhitespace(input);
  	Assert.assertTrue(unnamed.StringDecoder.decode(""), data.equals(unnamed.StringDecoder.decode("")));
  	
  	{
      String input2 = unnamed.StringDecoder.decode("");
   	  String data2 = MessageProcessor.getInstance().collapseWhitespace(input2);
  	  Assert.assertTrue(unnamed.StringDecoder.decode(""), data2.equals(unnamed.StringDecoder.decode("")));
  	}
  	
  	
  	{
      String input3 = unnamed.StringDecoder.decode("");
  	  String data3 = MessageProcessor.getInstance().collapseWhitespace(input3);
  	  Assert.assertTrue(unnamed.StringDecoder.decode(""), data3.equals(unnamed.StringDecoder.decode("")));
  	}

  }

}
