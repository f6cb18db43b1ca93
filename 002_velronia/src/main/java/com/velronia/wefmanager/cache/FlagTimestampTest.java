/*
 * Checks FlagTimestamp parsing. One input yields timestamp 123 and flags 456, another yields
 * timestamp 123456 with flags 0, and an empty string leaves both fields 0.
 */
package com.velronia.wefmanager.cache;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class FlagTimestampTest {

	@Test
	public void testParse() {
		{
			final FlagTimestamp ft;

			ft = new FlagTimestamp(StringDecoder.decode(""));
			Assert.assertEquals(123, ft.timestamp);
			Assert.assertEquals(456, ft.flags);
		}
		{
			final FlagTimestamp ft;

			ft = new FlagTimestamp(StringDecoder.decode(""));
			Assert.assertEquals(123456, ft.timestamp);
			Assert.assertEquals(0, ft.flags);
		}
		{
			final FlagTimestamp ft;

			// An empty string takes the constructor's blank-text early return, so both fields keep
			// their default 0.
			ft = new FlagTimestamp("");
			Assert.assertEquals(0, ft.timestamp);
			Assert.assertEquals(0, ft.flags);
		}
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

}
