/*
 * Runs a command line through Runtime.exec and collects its standard output, line by line, into
 * one string. Each line ends with FileUtils2.LINE_SEPARATOR, and the line cap defaults to 500. An
 * IOException does not propagate; its message is appended to the returned text instead.
 */
package com.velronia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import unnamed.Strings;

public class CommandOutputReader {
	private String command;
	private int maxLines = 500;

	/**
	 * Executes the command and reads the terminal output
	 * 
	 * Should be used only with trusted commands.
	 * @return the output lines, or an error message
	 */
	public String readOutput() {
		StringBuffer output = new StringBuffer(1024);
		Process p;
		String line;
		Runtime run = Runtime.getRuntime();
		int lineCount = 0;

		try {
			// Only standard output is read, and the method returns without waiting for the process
			// to exit.
			p = run.exec(command);
			if (p == null) {
				output.append(Strings.decode("") + command); //$NON-NLS-1$
				return output.toString();
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

			while ((line = reader.readLine()) != null) {
				lineCount++;
				output.append(line).append(FileUtils2.LINE_SEPARATOR);
				if (lineCount > maxLines) {
					break;
				}
			}

			reader.close();
		}
		catch (IOException e) {
			// Lines read before the failure stay in front of the error message.
			output.append(e.getMessage());
		}

		return output.toString();
	}

	/**
	 * Even with 0, one line is kept, because the limit is checked after the first append.
	 */
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public CommandOutputReader(String command) {
		this.command = command;
	}

	public static void main(String[] a) {
		CommandOutputReader test = new CommandOutputReader(Strings.decode("")); //$NON-NLS-1$
		System.out.println(test.readOutput());
	}
}
