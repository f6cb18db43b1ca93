package com.velronia.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import org.junit.Test;

/** The rules ColorDemo paints its three bands with. */
public class ColorDemoTest {

	private final ColorUtil util = new ColorUtil();

	@Test
	public void hexWithItsPrefixCharacterReadsAndWritesBack() {
		Color color = util.fromHex("#336699");
		assertEquals(new Color(0x33, 0x66, 0x99), color);
		assertEquals("336699", util.toHex(color));
	}

	/** The demo's colour is a hidden string: an empty hex gives no colour, and painting stops there. */
	@Test
	public void emptyHexGivesNoColour() {
		assertNull(util.fromHex(""));
	}

	@Test
	public void shadeMovesEachPartTowardsWhiteOrBlack() {
		Color color = new Color(100, 200, 50);
		assertEquals(new Color(177, 227, 152), util.shade(color, 0.5f, true));
		assertEquals(new Color(50, 100, 25), util.shade(color, 0.5f, false));
	}
}
