package com.velronia.linereader;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.velronia.settings.console.SpinnerThread;

public class SpinnerTest {

	/** A stop asked for before the spinner's thread gets to run (input already buffered) still ends it, in both twins. */
	@Test
	public void stopBeforeTheThreadRunsEndsIt() throws Exception {
		Spinner spinner = new Spinner("");
		spinner.stopSpinning();
		assertEnds(spinner);
		SpinnerThread twin = new SpinnerThread("");
		twin.stopSpinning();
		assertEnds(twin);
	}

	private static void assertEnds(Runnable spinner) throws InterruptedException {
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
