/*
 * Checks that `PaymentPage.checkGrandfathered` returns false both while a system property is set
 * and after it is removed.
 */
package com.velronia.wefmanager.actions2;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class EaTest {

	@After
	public void tearDown() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testGateDisabled() {
		PaymentPage ea = new PaymentPage();
		
		// The property is removed again after the first assertion, so the second assertion runs
		// without it.
		System.setProperty( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
		Assert.assertFalse(  ea.checkGrandfathered() );
		System.getProperties().remove( StringDecoder.decode( "" ) );

		Assert.assertFalse(  ea.checkGrandfathered() );
	}

}
