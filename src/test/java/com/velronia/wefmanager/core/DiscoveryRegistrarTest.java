package com.velronia.wefmanager.core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.wefmanager.model.DocumentRecord;
import com.velronia.wefmanager.support.RequestHistory;

/**
 * The watchdog's check drops the requests older than ten minutes from the history the status page
 * shows, then registers the instance, which stops at an empty hidden setting name.
 */
public class DiscoveryRegistrarTest {

	@Test
	public void theCheckDropsExpiredRequests() {
		DocumentRecord old = new DocumentRecord();
		old.setCreatedAt(System.currentTimeMillis() - 11 * 60 * 1000L);
		RequestHistory.getInstance().getRequests().add(old);
		try {
			DiscoveryRegistrar.getInstance().onCheck(false);
		} catch (IllegalArgumentException | LinkageError e) {
			// the registration stops at the hidden setting name
		}
		assertTrue(RequestHistory.getInstance().getRequests().isEmpty());
	}
}
