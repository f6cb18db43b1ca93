/*
 * Exercises PasswordPolicy.checkPolicy against literal inputs, all with the same limit of 31: four
 * inputs must produce a non-null result and five must produce null.
 */
package com.velronia.sradef.util;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class CheckLookupTest {

	@Before
	public void setUp() throws Exception {
	}

	/**
	 * Each assertion passes the same call as both the message and the checked value, so a failure
	 * prints what checkPolicy actually returned; checkPolicy therefore runs twice per line.
	 */
	@Test
	public void testLookups() {
		
		// ml is the second argument of every call, so changing it shifts all nine expectations at
		// once.
		int ml = 31;
		
		PasswordPolicy policy = new PasswordPolicy(); 
		Assert.assertNotNull(policy.checkPolicy(StringDecoder.decode(""), ml), policy.checkPolicy(StringDecoder.decode(""), ml));
		Assert.assertNotNull(policy.checkPolicy(StringDecoder.decode(""), ml), policy.checkPolicy(StringDecoder.decode(""), ml));
		Assert.assertNotNull(policy.checkPolicy(StringDecoder.decode(""), ml), policy.checkPolicy(StringDecoder.decode(""), ml));
		Assert.assertNotNull(policy.checkPolicy(StringDecoder.decode(""), ml), policy.checkPolicy(StringDecoder.decode(""), ml));

		Assert.assertNull(policy.checkPolicy(StringDecoder.decode(""), ml), policy.checkPolicy(StringDecoder.decode(""), ml));
		Assert.assertNull(policy.checkPolicy(StringDecoder.decode(""), ml), policy.checkPolicy(StringDecoder.decode(""), ml));
		Assert.assertNull(policy.checkPolicy(StringDecoder.decode(""), ml), policy.checkPolicy(StringDecoder.decode(""), ml));
		Assert.assertNull(policy.checkPolicy(StringDecoder.decode(""), ml), policy.checkPolicy(StringDecoder.decode(""), ml));
		Assert.assertNull(policy.checkPolicy(StringDecoder.decode(""), ml), policy.checkPolicy(StringDecoder.decode(""), ml));
	}

	@After
	public void tearDown() throws Exception {
	}

}
