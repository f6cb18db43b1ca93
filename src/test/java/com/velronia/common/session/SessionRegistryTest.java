package com.velronia.common.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SessionRegistryTest {

	@Test
	public void uploadOfASessionRunsFromStartToDone() {
		SessionRegistry registry = SessionRegistry.getInstance();
		registry.startUpload("s1");
		assertEquals(SessionState.ACTIVE, registry.find("s1").getState());
		assertEquals("", registry.getFileStamp("s1", "a.txt", true));

		registry.markCompleted("s1", "a.txt");
		assertEquals(100.0, registry.find("s1").getProgress(), 0.0);
		String stamp = registry.getFileStamp("s1", "a.txt", false);
		assertFalse(stamp.isEmpty());
		assertEquals(stamp, registry.getFileStamp("s1", "a.txt", true));
		assertEquals("", registry.getFileStamp("s1", "a.txt", true));

		registry.endUpload("s1");
		assertEquals(SessionState.DONE, registry.find("s1").getState());

		registry.remove("s1");
		assertNull(registry.getSession("s1"));
	}

	@Test
	public void aFailureKeepsTheFileAndMessage() {
		SessionRegistry registry = SessionRegistry.getInstance();
		registry.startUpload("s2");
		registry.reportFailure("s2", "b.txt", "denied");
		SessionEntry entry = registry.getSession("s2");
		assertEquals("b.txt", entry.getFileName());
		assertEquals("denied", entry.getMessage());
	}
}
