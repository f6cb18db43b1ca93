package com.velronia.quickshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.velronia.GwtRpcCall;
import com.velronia.common.session.SessionRegistry;
import com.velronia.transfer.TransferStatus;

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

	/** The status line and the description show the file's short name, as the twin's session info does. */
	@Test
	public void statusShowsTheShortFileName() {
		SessionRegistry.getInstance().markCompleted("quickshare-status", "/tmp/in/report.txt");
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> "quickshare-status");
		final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> session);
		QuickShareService service = new QuickShareService() {
			{
				perThreadRequest = new ThreadLocal<HttpServletRequest>();
				perThreadRequest.set(request);
			}
		};

		TransferStatus status = service.getStatus();

		assertEquals("report.txt", status.getContentType());
		assertEquals("report.txt", status.getDescription());
	}
}
