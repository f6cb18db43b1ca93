package com.velronia.wefmanager.support;

import org.junit.Test;

public class LogConfigTest {

	/**
	 * The load test starts by setting a system property whose name is a hidden string; as that
	 * name is empty the run stops there.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void loadTestStopsAtTheEmptyPropertyName() {
		LogConfig.main(new String[0]);
	}
}
