package com.velronia.ajaxfe.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileInfoTest {

	/** The modified text rests on the modified time, not on the size: no time, no date. */
	@Test
	public void modifiedTextIgnoresSize() {
		FileInfo info = new FileInfo();
		info.setSize(4096);
		info.setModified(0);
		assertEquals(unnamed.L.m(""), info.getModifiedText());
	}
}
