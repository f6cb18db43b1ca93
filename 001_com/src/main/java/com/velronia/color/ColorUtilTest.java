package com.velronia.color;

import java.awt.Color;

import junit.framework.TestCase;

public class ColorUtilTest extends TestCase {

	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	public void testShading() {
		ColorUtil ut = new ColorUtil();
		String baseColor = unnamed.L.m("");
		String actual = null;
		String expected;
		// Light 0.1
		actual = ut.toHex(ut.shadeHex(baseColor, 0.9f, true));
		assertEquals(unnamed.L.m(""), actual);
		
		// Light 0.5
		actual = ut.toHex(ut.shadeHex(baseColor, 0.5f, true));
		assertEquals(unnamed.L.m(""), actual);
		
		// Light 0.7
		actual = ut.toHex(ut.shadeHex(baseColor, 0.3f, true));
		assertEquals(unnamed.L.m(""), actual);
		
		// Shading by a factor of 1 leaves the color unchanged
		actual = ut.toHex(ut.shadeHex(expected = ut.toHex(ut.shadeHex(baseColor, 1f, true)), 1f, false));
		assertEquals(expected, actual);

		// Full lightening followed by darkening with a factor of 1 keeps the lightened color
		actual = ut.toHex(ut.shadeHex(expected = ut.toHex(ut.shadeHex(baseColor, 0f, true)), 1f, false));
		assertEquals(expected, actual);
		
		// Make sure you can make color darker
		actual = ut.toHex(ut.shadeHex(expected = unnamed.L.m(""), 0.5f, false));
		assertEquals(unnamed.L.m(""), actual);

		actual = ut.toHex(ut.shadeHex(expected, 0.8f, false));
		assertEquals(unnamed.L.m(""), actual);
		System.out.println(unnamed.L.m("") + expected + unnamed.L.m("") + actual);

		actual = ut.toHex(ut.shadeHex(expected, 0.9f, false));
		assertEquals(unnamed.L.m(""), actual);
		System.out.println(unnamed.L.m("") + expected + unnamed.L.m("") + actual);
		
	}
	
	public void testFromHex() {
		ColorUtil ut = new ColorUtil();
		
		// Expect null for this input
		assertNull(ut.fromHex(unnamed.L.m("")));
		
		// Known values map to black and white
		assertEquals(Color.BLACK, ut.fromHex(unnamed.L.m("")));
		assertEquals(Color.WHITE, ut.fromHex(unnamed.L.m("")));
	}
}
