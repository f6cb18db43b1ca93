/*
 * Records eleven DEFAULT attempts for one key through LoginThrottle.getInstance. After each
 * attempt it checks that recordAttempt returns the running count, from 1 up to 11, and that
 * isBlocked stays false.
 */
package com.velronia.util;

import com.velronia.sradef.auth.types.AttemptType;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class RotationSequenceTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * The expected counts start at 1, so they hold only if nothing recorded attempts for this key
	 * earlier on the object getInstance returns. Any earlier attempt would shift every expected
	 * value by the number already recorded.
	 */
	public void testRotation() {

		String s = StringDecoder.decode("");

		assertEquals (1, LoginThrottle.getInstance().recordAttempt(s, AttemptType.DEFAULT));
		assertFalse  (LoginThrottle.getInstance().isBlocked(s));

		assertEquals (2, LoginThrottle.getInstance().recordAttempt(s, AttemptType.DEFAULT));
		assertFalse  (LoginThrottle.getInstance().isBlocked(s));

		assertEquals (3, LoginThrottle.getInstance().recordAttempt(s, AttemptType.DEFAULT));
		assertFalse  (LoginThrottle.getInstance().isBlocked(s));

		assertEquals (4, LoginThrottle.getInstance().recordAttempt(s, AttemptType.DEFAULT));
		assertFalse  (LoginThrottle.getInstance().isBlocked(s));

		assertEquals (5, LoginThrottle.getInstance().recordAttempt(s, AttemptType.DEFAULT));
		assertFalse  (LoginThrottle.getInstance().isBlocked(s));

		assertEquals (6, LoginThrottle.getInstance().recordAttempt(s, AttemptType.DEFAULT));
		assertFalse  (LoginThrottle.getInstance().isBlocked(s));

		assertEquals (7, LoginThrottle.getInstance().recordAttempt(s, AttemptType.DEFAULT));
		assertFalse  (LoginThrottle.getInstance().isBlocked(s));

		assertEquals (8, LoginThrottle.getInstance().recordAttempt(s, AttemptType.DEFAULT));
		assertFalse  (LoginThrottle.getInstance().isBlocked(s));

		assertEquals (9, LoginThrottle.getInstance().recordAttempt(s, AttemptType.DEFAULT));
		assertFalse  (LoginThrottle.getInstance().isBlocked(s));

		assertEquals (10, LoginThrottle.getInstance().recordAttempt(s, AttemptType.DEFAULT));
		assertFalse  (LoginThrottle.getInstance().isBlocked(s));

		// The test requires that eleven DEFAULT attempts on the same key are not enough for
		// isBlocked to report it as blocked.
		assertEquals (11, LoginThrottle.getInstance().recordAttempt(s, AttemptType.DEFAULT));
		assertFalse  (LoginThrottle.getInstance().isBlocked(s));
	}

}
