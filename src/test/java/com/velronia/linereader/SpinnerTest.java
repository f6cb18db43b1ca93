package com.velronia.linereader;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SpinnerTest {

	/** A stop asked for before the spinner's thread gets to run (input already buffered) still ends it. */
	@Test
	public void stopBeforeTheThreadRunsEndsIt() throws Exception {
		Spinner spinner = new Spinner("");
		spinner.stopSpinning();
		Thread thread = new Thread(spinner);
		thread.start();
		try {
			thread.join(2000);
			assertFalse(thread.isAlive());
		} finally {
			thread.interrupt();
		}
	}
}
