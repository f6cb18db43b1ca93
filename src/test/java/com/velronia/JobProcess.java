package com.velronia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
		return start(null, input, main, args).end();
	}

	/** As {@link #run}, in the given working directory. */
	public static JobProcess runIn(File dir, Class<?> main, String... args) throws Exception {
		return start(dir, "", main, args).end();
	}

	/** Starts the main (in dir, unless null) with the given standard input; what it prints is kept as it comes. */
	public static Started start(File dir, String input, Class<?> main, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(main.getName());
		for (String arg : args) {
			command.add(arg);
		}
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		process.getOutputStream().write(input.getBytes("UTF-8"));
		process.getOutputStream().close();
		return new Started(main, process);
	}

	/** A main that runs on: what it has printed so far, and its end. */
	public static final class Started {

		private final Class<?> main;
		private final Process process;
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private final Thread reader;

		private Started(Class<?> main, final Process process) {
			this.main = main;
			this.process = process;
			reader = new Thread() {
				@Override
				public void run() {
					try {
						InputStream in = process.getInputStream();
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) > 0) {
							synchronized (out) {
								out.write(buffer, 0, n);
							}
						}
					} catch (Exception e) {
						// the process ended
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
		}

		public String output() {
			synchronized (out) {
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			}
		}

		/** Waits up to the given time for the text to be printed; returns what was printed. */
		public String await(String text, long millis) throws InterruptedException {
			for (long end = System.currentTimeMillis() + millis; !output().contains(text) && System.currentTimeMillis() < end;) {
				Thread.sleep(50);
			}
			return output();
		}

		public void stop() {
			process.destroy();
		}

		private JobProcess end() throws Exception {
			if (!process.waitFor(60, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				throw new AssertionError(main.getName() + " did not end");
			}
			reader.join(5000);
			return new JobProcess(process.exitValue(), output());
		}
	}
}
