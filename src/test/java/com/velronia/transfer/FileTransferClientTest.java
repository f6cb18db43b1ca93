package com.velronia.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FileTransferClientTest {

	@Test
	public void clientStopsAtItsHiddenLossThresholdProperty() {
		try {
			new FileTransferClient("127.0.0.1", 1);
			fail("the client reads System.getProperty(<hidden name>) when it is made");
		} catch (IllegalArgumentException e) {
			assertEquals("key can't be empty", e.getMessage());
		}
	}
}
