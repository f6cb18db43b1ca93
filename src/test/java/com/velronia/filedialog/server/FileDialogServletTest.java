package com.velronia.filedialog.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.GwtRpcCall;

public class FileDialogServletTest {

	@Test
	public void rootsCallStopsAtTheHiddenPropertyName() throws Exception {
		GwtRpcCall call = GwtRpcCall.post(new FileDialogServlet(), "filedialog", "openfiledlg", "com.velronia.filedialog.client.FileDialogService", "listRoots");
		// Looking up the serialization policy reads System.getProperty(<hidden name>, ""): with the
		// name empty that throws, and the servlet answers with GWT's generic failure.
		assertEquals(500, call.status);
		assertEquals("The call failed on the server; see server log for details", call.body);
		assertTrue(call.logged.toString(), call.stoppedAtEmptyKey());
	}
}
