package com.velronia.ajaxfe.files;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velronia.GwtRpcCall;

public class LegacyAjaxServletTest {

	@Test
	public void greetAnswersOverGwtRpc() throws Exception {
		GwtRpcCall call = GwtRpcCall.post(new LegacyAjaxServlet(), "app", "greet", "com.velronia.ajaxfe.client.GreetingService", "greet", "World");
		assertEquals(200, call.status);
		// The greeting is a hidden (empty) string.
		assertEquals("//OK[1,[\"\"],0,7]", call.body);
	}
}
