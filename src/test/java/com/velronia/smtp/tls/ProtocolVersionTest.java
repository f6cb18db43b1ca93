package com.velronia.smtp.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.dns.ProtocolLevel;

/** The enhanced status code (RFC 3463) that the SMTP clients read from a reply line. */
public class ProtocolVersionTest {

	@Test
	public void theFirstDigitGivesTheClass() {
		assertEquals(ProtocolLevel.SUCCESS, new ProtocolVersion("250 2.1.5 ok").getCategory());
		assertEquals(ProtocolLevel.TRANSIENT_FAILURE, new ProtocolVersion("450 4.2.0 greylisted").getCategory());
		ProtocolVersion rejected = new ProtocolVersion("550 5.1.1 unknown user");
		assertTrue(rejected.isValid());
		assertEquals(ProtocolLevel.PERMANENT_FAILURE, rejected.getCategory());
		assertEquals(1, rejected.getPatch());
		assertEquals(1, rejected.getMinor());
	}

	@Test
	public void aReplyWithoutAnEnhancedCodeIsNotValid() {
		assertFalse(new ProtocolVersion("220 mail.example.org ready").isValid());
		assertFalse(new ProtocolVersion("550 3.1.1 odd class").isValid());
		assertFalse(new ProtocolVersion(null).isValid());
	}
}
