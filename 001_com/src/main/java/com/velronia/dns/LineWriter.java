package com.velronia.dns;

/**
 * This class provides a generic interface for writing a line.
 * This allows the implementing classes to do what they want, 
 * for example write to a file.
 * 
 * @see SmtpClient
 */
public interface LineWriter {
	void writeLine(String line);
	void write( String line);
}
