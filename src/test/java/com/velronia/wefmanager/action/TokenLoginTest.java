package com.velronia.wefmanager.action;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.servlet.http.HttpServlet;

import org.junit.Test;

import com.velronia.sradef.auth.PageServlet;

/**
 * The token login page is reached only through the first folder's page servlet (RouteRegistry.dispatch sets it on the
 * page; its forward goes through it). That servlet can't be made: its base class reads a system property under a hidden
 * (empty) name when it is first loaded, so a request for the page stops there, before TokenLogin checks the token.
 */
public class TokenLoginTest {

	@Test
	public void requestStopsAtThePageServletsHiddenPropertyName() throws Exception {
		HttpServlet servlet = new HttpServlet() {
			private static final long serialVersionUID = 1L;
		};
		TokenLogin page = new TokenLogin();
		try {
			page.setServlet(new PageServlet(servlet));
			fail("the page servlet was made");
		} catch (ExceptionInInitializerError first) {
			// the first load in this JVM: System.getProperty("") refuses the empty key
			assertTrue(first.getCause() instanceof IllegalArgumentException);
		} catch (NoClassDefFoundError later) {
			// another test loaded it first: the class stays unusable
		}
	}
}
