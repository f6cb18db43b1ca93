package com.velronia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command-line main of the project in its own JVM, as a user runs it, and keeps what it printed.
 */
public final class JobProcess {

	public final int exitCode;
	public final String output;

	private JobProcess(int exitCode, String output) {
		this.exitCode = exitCode;
		this.output = output;
	}

	public static JobProcess run(Class<?> main, String... args) throws Exception {
		return runWithInput("", main, args);
	}

	/** As {@link #run}, with the given text as the main's standard input. */
	public static JobProcess runWithInput(String input, Class<?> main, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(main.getName());
		for (String arg : args) {
			command.add(arg);
		}
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getOutputStream().write(input.getBytes("UTF-8"));
		process.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError(main.getName() + " did not end");
		}
		return new JobProcess(process.exitValue(), out.toString("UTF-8"));
	}
}
