package com.velronia.sradef.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * ForwardPathAction forwards to the page the request names, a path inside the view folder; an address of
 * another site is turned back with the message page.
 */
public class ForwardPathActionTest {

	private static String forwarded(final String page) {
		final String[] target = { "none" };
		ForwardPathAction action = new ForwardPathAction() {
			@Override
			protected void forwardOrRedirect(String path) {
				target[0] = path;
			}

			@Override
			protected void forwardWithMessage(String message, String border) {
				target[0] = null;
			}
		};
		action.setRequest(request(page));
		action.execute();
		return target[0];
	}

	private static HttpServletRequest request(String page) {
		return (HttpServletRequest) Proxy.newProxyInstance(ForwardPathActionTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getParameter") ? page : null);
	}

	@Test
	public void forwardsToAPageOfTheViewFolder() {
		assertEquals("Welcome", forwarded("Welcome"));
	}

	@Test
	public void turnsBackTheAddressOfAnotherSite() {
		assertNull(forwarded("https://www.example.com/start"));
	}

	@Test
	public void theTwinRedirectUrlActionTurnsBackAPathClimbingOutOfItsFolder() {
		final String[] target = { "none" };
		RedirectUrlAction action = new RedirectUrlAction() {
			@Override
			protected void forward(String path) {
				target[0] = path;
			}

			@Override
			protected void showError(String title, String message) {
				target[0] = null;
			}
		};
		action.setRequest(request("/pages/start"));
		action.process();
		assertEquals("/pages/start", target[0]);
		action.setRequest(request("/pages/../../other/start"));
		action.process();
		assertNull(target[0]);
	}
}
