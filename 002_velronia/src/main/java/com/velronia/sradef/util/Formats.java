package com.velronia.sradef.util;

import com.velronia.util.FileUtils2;

/**
 * 
 * Helper functions for formatting dates, sizes, durations and text.
 * 
 */
public class Formats
{
	public Formats() {
		
	}

    /**
     * Formats a date in the full date style of the default locale
     *
     * @param date   the UNIX time stamp for the date
     * @return String  A formatted string representation of date, or an empty string on failure
     */
    static public String formatDate(long date)
    {
		String resp = "";
		try {
		  java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL);
		  java.util.Date dd = new java.util.Date(date);
		  resp = df.format(dd);
		} catch (Exception e) {
		  e.printStackTrace();
		}
		return resp;
    }	
	
	/**
	 * Converts a text in the given source encoding to the given
	 * destination encoding
	 * 
	 * @param textToConvert the text to convert
	 * @param enc1 from conversion
	 * @param enc2 to conversion
	 * @return the converted text
	 * @see FileUtils2 
	 */
	static public String convertText(String textToConvert, String enc1, String enc2) {
		return (FileUtils2.convertEncoding(textToConvert, enc1, enc2));
	}
	
	/**
	 * Converts a size in bytes to a readable size with an appropriate suffix
	 * @param length size in bytes
	 * @return String representing size in an appropriate format
	 */
	static public String formatSize(long length)
	{
		return FileUtils2.formatSize(length);
	}	

	/**
	 * Converts a given value in milliseconds to a human readable duration
	 * @param durationMs duration in milliseconds
	 * @return String representing human readable duration
	 */
	static public String formatDuration(long durationMs)
	{
		return FileUtils2.formatDuration(durationMs);
	}	
	
	/**
	 * Splits the given string into separate values
	 * @param inputString the string to split
	 * @return the values
	 */
	static public String[] splitValue(String inputString)
	{
		return FileUtils2.splitValue(inputString);
	}
}
