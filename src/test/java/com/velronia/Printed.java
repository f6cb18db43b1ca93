package com.velronia;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs a main in the test's own JVM and keeps what it printed to System.out.
 */
public final class Printed {

	private Printed() {
	}

	public static String out(Runnable main) {
		PrintStream saved = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			main.run();
		} finally {
			System.setOut(saved);
		}
		return captured.toString();
	}
}
