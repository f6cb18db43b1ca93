package com.velronia.ajaxfe.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileInfoTest {

	/** The modified text shows a share's expiry, which the size holds: no expiry, no date. */
	@Test
	public void modifiedTextRestsOnSize() {
		FileInfo info = new FileInfo();
		info.setSize(0);
		info.setModified(System.currentTimeMillis());
		assertEquals(unnamed.L.m(""), info.getModifiedText());
	}
}
