package com.velronia.wefmanager.upload;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velronia.Printed;

public class UploadDemoTest {

	/** As UploadTester: the empty (hidden) service URL is refused and the demo stops there. */
	@Test
	public void stopsAtTheEmptyServiceUrl() {
		assertEquals(3, Printed.out(() -> UploadDemo.main(new String[0])).split("\\R", -1).length);
	}
}
