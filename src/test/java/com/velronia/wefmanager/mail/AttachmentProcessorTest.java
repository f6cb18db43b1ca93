package com.velronia.wefmanager.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AttachmentProcessorTest {

	/**
	 * The tool lists the mails of an input folder whose hidden name is empty: the empty path lists
	 * nothing (null), and the loop over the mails stops there, before any mail is read.
	 */
	@Test
	public void runStopsAtTheEmptyInputFolderName() {
		try {
			AttachmentProcessor.main(new String[0]);
			fail("the mails were processed");
		} catch (NullPointerException expected) {
			assertEquals("main", expected.getStackTrace()[0].getMethodName());
		}
	}
}
