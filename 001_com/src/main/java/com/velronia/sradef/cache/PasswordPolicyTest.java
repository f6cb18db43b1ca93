/*
 * Calls validatePasswordWith directly with DEFAULT_RULES (31, which is uppercase, lowercase,
 * digit, symbol and minimum length 8), so the rule number stored in Settings, which
 * validatePassword would read, plays no part.
 */
package com.velronia.sradef.cache;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class PasswordPolicyTest {

	@After
	public void tearDown() throws Exception {

	}

	@Before
	public void setUp() throws Exception {

	}

	@Test
	public void testPasswordRules() {
		// PasswordPolicy keeps no fields, so one instance serves every call.
		PasswordPolicy e = new PasswordPolicy();

		// These records should not pass the validation
		int rules = PasswordPolicy.DEFAULT_RULES;
		// Each of these four inputs must break at least one rule. Checks run in the order length,
		// uppercase, lowercase, digit, symbol, and the first rule broken returns its message. The
		// message argument is the same call's result, so a failed assertNull reports the returned
		// error text.
		Assert.assertNotNull(e.validatePasswordWith(StringDecoder.decode(""), rules), e.validatePasswordWith(StringDecoder.decode(""), rules));
		Assert.assertNotNull(e.validatePasswordWith(StringDecoder.decode(""), rules), e.validatePasswordWith(StringDecoder.decode(""), rules));
		Assert.assertNotNull(e.validatePasswordWith(StringDecoder.decode(""), rules), e.validatePasswordWith(StringDecoder.decode(""), rules));		
		Assert.assertNotNull(e.validatePasswordWith(StringDecoder.decode(""), rules), e.validatePasswordWith(StringDecoder.decode(""), rules));
		
		// These records should pass the validation
		Assert.assertNull(e.validatePasswordWith(StringDecoder.decode(""), rules), e.validatePasswordWith(StringDecoder.decode(""), rules));
		// A null result means all five rules passed. Adding MIN_LENGTH_12_RULE to the rules would
		// also reject passwords shorter than 12 characters.
		Assert.assertNull(e.validatePasswordWith(StringDecoder.decode(""), rules), e.validatePasswordWith(StringDecoder.decode(""), rules));
		Assert.assertNull(e.validatePasswordWith(StringDecoder.decode(""), rules), e.validatePasswordWith(StringDecoder.decode(""), rules));
		Assert.assertNull(e.validatePasswordWith(StringDecoder.decode(""), rules), e.validatePasswordWith(StringDecoder.decode(""), rules));
		Assert.assertNull(e.validatePasswordWith(StringDecoder.decode(""), rules), e.validatePasswordWith(StringDecoder.decode(""), rules));
	}

}
