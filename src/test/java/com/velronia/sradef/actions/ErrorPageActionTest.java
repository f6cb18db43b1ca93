package com.velronia.sradef.actions;

import static org.junit.Assert.fail;

import org.junit.Test;

import com.velronia.sradef.auth.RouteRegistry;

/**
 * A request for a route nobody registered should get ErrorPageAction from the first folder's route registry
 * (RouteRegistry.dispatch); the second folder's way, through the login gate, stops at its own hidden property name
 * (AuthCheckHandlerTest).
 */
public class ErrorPageActionTest {

	@Test
	public void routeRegistryStopsAtTheHiddenSettingsDirectoryName() {
		try {
			// the route registry loads the server settings, whose base folder is a system property of a hidden (empty) name
			RouteRegistry.getInstance();
			fail("the route registry was made");
		} catch (IllegalArgumentException expected) {
		}
	}
}
