package com.velronia.wefmanager.actions2;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.servlet.http.HttpServlet;

import org.junit.Test;

import com.velronia.sradef.auth.LoginGateHandler;

/**
 * The authentication check page (and every other page and handler of this package) is reached as
 * SessionServlet (*.do) reaches it: it makes a LoginGateHandler for the session, which asks the
 * ServletRegistry for the handler registered under the servlet path. The run stops before the page:
 * the dispatcher's base class reads a system property whose name is an empty hidden string.
 */
public class AuthCheckHandlerTest {

	@Test
	public void dispatcherStopsAtTheHiddenPropertyName() {
		HttpServlet servlet = new HttpServlet() {
			private static final long serialVersionUID = 1L;
		};
		try {
			new LoginGateHandler(servlet);
			fail("LoginGateHandler was made");
		} catch (ExceptionInInitializerError e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		} catch (NoClassDefFoundError e) {
			// another test of the same run made the dispatcher's class fail to load first
			assertTrue(e.getMessage(), e.getMessage().contains("com.velronia.sradef.auth."));
		}
	}
}
