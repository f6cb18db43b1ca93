package com.velronia.store;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The list demos log through Logger2, which reads its configuration from a
 * system property whose hidden name is empty.
 */
public class IntListDemosTest {

	private static void assertStopsAtLogger2(Runnable main) {
		try {
			main.run();
			fail();
		} catch (ExceptionInInitializerError | NoClassDefFoundError expected) {
		}
	}

	@Test
	public void sortedIntListDemoStopsAtLogger2() {
		assertStopsAtLogger2(() -> SortedIntList.main(new String[0]));
	}

	@Test
	public void spillIntListDemoStopsAtLogger2() {
		assertStopsAtLogger2(() -> SpillIntList.main(new String[0]));
	}
}
