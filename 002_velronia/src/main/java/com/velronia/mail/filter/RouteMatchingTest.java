/*
 * Checks RouteTable.findRoute with a series of recipient and sender pairs, expecting either a
 * formatted route or null. All cases share the one RouteTable instance, which loads its routes
 * from the config file only when it is first created. If that file is missing or fails to load,
 * every lookup returns null, so the null cases would still pass but the route cases would fail.
 */
package com.velronia.mail.filter;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class RouteMatchingTest extends TestCase {

	public void testRouteMatching(){

		// RouteTable takes its config location from a system property when the instance is first
		// built. Any property that must steer loading has to be set before the first getInstance
		// call, since later changes don't reload the table.
		System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		StringDecoder.decode("");
		StringDecoder.decode("");

		final String recipient1 = StringDecoder.decode("");
		final String sender1 = StringDecoder.decode("");
		final String expected1 = StringDecoder.decode("");

		String route1 = RouteTable.getInstance().findRoute(recipient1, sender1);
		assertTrue(route1.endsWith(StringDecoder.decode("")));
		// Strips the last four characters of the formatted route. The remainder only has to occur
		// somewhere within expected1, not equal it.
		final String route2 = route1.substring(0, route1.length() - 4);
		assertTrue(expected1.contains(route2));

		final String recipient2 = StringDecoder.decode("");
		final String sender2 = StringDecoder.decode("");
		assertEquals(null, RouteTable.getInstance().findRoute(recipient2, sender2));

		// findRoute returns the first entry that matches, in file order. An expected value can
		// therefore change if entries are reordered.
		final String recipient3 = StringDecoder.decode("");
		final String sender3 = StringDecoder.decode("");
		final String expected3 = StringDecoder.decode("");
		final String route3 = RouteTable.getInstance().findRoute(recipient3, sender3);
		assertEquals(expected3, route3);

		final String recipient4 = StringDecoder.decode("");
		final String sender4 = StringDecoder.decode("");
		final String expected4 = StringDecoder.decode("");
		final String route4 = RouteTable.getInstance().findRoute(recipient4, sender4);
		assertEquals(expected4, route4);

		final String recipient5 = StringDecoder.decode("");
		final String sender5 = StringDecoder.decode("");
		final String expected5 = StringDecoder.decode("");
		final String route5 = RouteTable.getInstance().findRoute(recipient5, sender5);
		assertEquals(expected5, route5);

		// matches rejects only a null recipient, so an empty one still goes through the rule
		// checks; this case expects no entry to accept it.
		final String recipient6 = "";
		final String sender6 = StringDecoder.decode("");
		assertEquals(null, RouteTable.getInstance().findRoute(recipient6, sender6));

		final String recipient7 = StringDecoder.decode("");
		final String sender7 = StringDecoder.decode("");
		assertEquals(null, RouteTable.getInstance().findRoute(recipient7, sender7));

		final String recipient8 = StringDecoder.decode("");
		final String sender8 = StringDecoder.decode("");
		assertEquals(null, RouteTable.getInstance().findRoute(recipient8, sender8));

		final String recipient9 = StringDecoder.decode("");
		final String sender9 = StringDecoder.decode("");
		final String expected9 = StringDecoder.decode("");
		final String route9 = RouteTable.getInstance().findRoute(recipient9, sender9);
		assertEquals(expected9, route9);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
