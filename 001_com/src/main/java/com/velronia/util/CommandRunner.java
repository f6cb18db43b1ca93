/*
 * Runs one external command through Runtime.exec and returns its standard output as one string,
 * with a line separator after each line; an IOException message is appended to whatever was read.
 */
package com.velronia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import unnamed.StringDecoder;

/**
 * 
 *	Runs a command line
 *
 */
public class CommandRunner {

	private String command;
	private int maxLines = 500;
	
	public CommandRunner(String command) {
		this.command = command;
	}
	
	public static void main(String[] args) {
		
		CommandRunner cr = new CommandRunner(StringDecoder.decode(""));
		String out = cr.run();
		System.out.println(out);
	}
	
	public void setMaxLines(int i) {
		maxLines = i;
	}

	public String run() {

		Runtime r = Runtime.getRuntime();
		Process p = null;
		StringBuffer result = new StringBuffer(1024);
		
		try {
			// Runtime.exec(String) splits the command string on whitespace into the program and
			// its arguments.
			p = r.exec(command);
			if (p == null) {
				result.append((new StringBuilder(StringDecoder.decode(""))).append(command).toString());
				return result.toString();
			}
			
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String next = null;
			int lines = 0;
			while ((next = br.readLine()) != null) {
				lines ++;
				result.append(next).append(FileUtils2.LINE_SEPARATOR);
				
				if (lines > maxLines) {
					break;
				}
			}
			br.close();
		} catch (IOException ex) {
			result.append(ex.getMessage());
		}
		return result.toString();
	}

}
