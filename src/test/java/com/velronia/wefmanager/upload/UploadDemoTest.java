package com.velronia.wefmanager.upload;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UploadDemoTest {

	/** As UploadTester: the empty (hidden) service URL is refused and the demo stops there. */
	@Test
	public void stopsAtTheEmptyServiceUrl() {
		PrintStream saved = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			UploadDemo.main(new String[0]);
		} finally {
			System.setOut(saved);
		}
		assertEquals(3, buffer.toString().split("\\R", -1).length);
	}
}
