package com.velronia.linereader;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

/**
 * This class provides a way to read a line from a 
 * java.io.InputStream. The contents are returned as
 * a character array. Pass in a prompt string to be
 * displayed on the console while the function waits
 * for user input. 
 */
public class LineReader 
{
	/**
	 * Reads characters from the supplied Input Stream and keeps
	 * returning with one line, ie one String after every Carriage 
	 * Return and Line Feed combination. Optionally, pass in a 
	 * string argument that will be printed to standard out to 
	 * serve as the user prompt.
	 * <p>
	 * Example:
	 * <p>
	 * char[] in = LineReader.readLine(System.in, "Enter your command: ");
	 * String s = new String(in);
	 * if ( s.equals("exit") || s.equals("quit") ) exit();
	 * @param is InputStream The input stream that is being read.
	 * @param prompt String To be displayed on standard out.
	 * @return A char[] or null if nothing was read
	 */    
	public static final char [] readLine(InputStream is, String prompt) throws IOException 
	{
		int c;
		boolean eol = false;

		char[] inputLine = new char[128];
		int index = 0;
		int size_left = inputLine.length;
		char[] old;

		Spinner spinner = new Spinner(prompt);
		new Thread(spinner).start();

		while (!eol) 
		{
			switch (c = is.read()) 
			{
				case -1: 
				case '\n':
					eol = true;
					break;

				case '\r':
					int next = is.read();
					if (next == '\n' || next == -1)
					{
						eol = true;
						break;
					}
					if (!(is instanceof PushbackInputStream)) 
					{
						is = new PushbackInputStream(is);
					}
					((PushbackInputStream)is).unread(next);
					// a lone carriage return falls through and is kept in the line

				default:
					--size_left;
					if (size_left < 0) 
					{
						old = inputLine;
						inputLine = new char[index + 128];
						size_left = inputLine.length - index - 1;
						System.arraycopy(old, 0, inputLine, 0,index);
						Arrays.fill(old, ' ');
					}
					inputLine[index++] = (char)c;
					break;
			}
		}

		spinner.stopSpinning();
		if (index == 0) return null;
		char[] retvalue = new char[index];
		System.arraycopy(inputLine, 0, retvalue, 0, index);
		Arrays.fill(inputLine, ' ');
		return (retvalue);
	}
}
