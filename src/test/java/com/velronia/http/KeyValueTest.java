package com.velronia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyValueTest {

	@Test
	public void headerLinesSplitAtTheFirstSeparator() {
		KeyValue kv = new KeyValue();
		assertTrue(kv.parse(" X-Frame-Options : SAMEORIGIN: yes ", ":"));
		assertEquals("X-Frame-Options", kv.getKey());
		assertEquals("SAMEORIGIN: yes", kv.getValue());
		assertFalse(new KeyValue().parse("no separator here", ":"));
		assertFalse(new KeyValue().parse(": value without a name", ":"));
	}
}
