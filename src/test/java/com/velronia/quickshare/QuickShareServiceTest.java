package com.velronia.quickshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.GwtRpcCall;

public class QuickShareServiceTest {

	@Test
	public void statusCallStopsAtTheHiddenPropertyName() throws Exception {
		GwtRpcCall call = GwtRpcCall.post(new QuickShareService(), "upload", "fileupload", "com.velronia.transfer.UploadService", "getStatus");
		// Looking up the serialization policy reads System.getProperty(<hidden name>, ""): with the
		// name empty that throws, and the servlet answers with GWT's generic failure.
		assertEquals(500, call.status);
		assertEquals("The call failed on the server; see server log for details", call.body);
		assertTrue(call.logged.toString(), call.stoppedAtEmptyKey());
	}
}
