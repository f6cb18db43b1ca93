/*
 * Runs three fixed strings through AttachmentProcessor.collapseWhitespace and asserts that each
 * output equals its expected string; the empty setUp and tearDown hooks add nothing.
 */
package com.velronia.wefmanager.mail;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CipherRoundTripTest {

	@Before
	public void setUp() throws Exception {
	}
	
	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testEncryptionRoundTrip() {
	    String input1 = unnamed.A.j("");
	    // The message is the first argument to assertTrue, so a failing case reports that message
	    // and not the two strings it compared.
	    String output1 = AttachmentProcessor.getInstance().collapseWhitespace(input1);
	    Assert.assertTrue(unnamed.A.j(""), output1.equals(unnamed.A.j("")));

	    String input2 = unnamed.A.j("");
	    String output2 = AttachmentProcessor.getInstance().collapseWhitespace(input2);
	    Assert.assertTrue(unnamed.A.j(""), output2.equals(unnamed.A.j("")));

	    String input3 = unnamed.A.j("");
	    String output3 = AttachmentProcessor.getInstance().collapseWhitespace(input3);
	    Assert.assertTrue(unnamed.A.j(""), output3.equals(unnamed.A.j("")));
	}
}
