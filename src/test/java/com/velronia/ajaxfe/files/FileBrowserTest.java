package com.velronia.ajaxfe.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.ajaxfe.client.ClientSettings;

public class FileBrowserTest {

	/** A full menu asks for the password, as the dialog reads it from the one flag. */
	@Test
	public void fullMenuAsksForThePassword() {
		ClientSettings menu = new FileBrowser().buildMenu(null, null, null, "root");
		assertEquals(10, menu.getCount());
		assertTrue(menu.isEnabled());
	}
}
