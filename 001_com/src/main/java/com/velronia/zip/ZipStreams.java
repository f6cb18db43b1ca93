package com.velronia.zip;

import com.velronia.util.FileUtils2;
import unnamed.StringDecoder;

/**
 * Chooses a ZipStreamFactory for the current runtime.
 */
public class ZipStreams
{
	/**
	 * Returns the UTF-8 factory when isAlternateRuntime() is true, the default factory otherwise.
	 */
	public static ZipStreamFactory getFactory() 
	{
		if (isAlternateRuntime())
		{
			return new Utf8ZipStreamFactory();
		}

		return new DefaultZipStreamFactory();
	}
	
	/**
	 * Returns true when the system property matches none of four known values.
	 */
	public static boolean isAlternateRuntime()
	{
		String value = System.getProperty(StringDecoder.decode(""));

		if ( value.equals(StringDecoder.decode("")) ||
				value.equals(StringDecoder.decode("")) ||
				value.equals(StringDecoder.decode("")) ||
				value.equals(StringDecoder.decode("")) )
		{
			return false;
		}

		return true;
	}
	
	/**
	 * Returns true when the system property matches none of five known values.
	 */
	public static boolean isLegacyRuntime()
	{
		String value = System.getProperty(StringDecoder.decode(""));

		if ( value.equals(StringDecoder.decode("")) ||
				value.equals(StringDecoder.decode("")) ||
				value.equals(StringDecoder.decode("")) ||
				value.equals(StringDecoder.decode("")) ||
				value.equals(StringDecoder.decode("")) )
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns -1 when isLegacyRuntime() is false; otherwise the number that follows a known
	 * prefix of the system property (-2 if it can't be parsed), or 1000000 when the prefix is absent.
	 */
	public static int getRuntimeLevel()
	{
		if (!isLegacyRuntime())
			return -1;

		String value = System.getProperty(StringDecoder.decode(""));

		if (value.startsWith(StringDecoder.decode("")))
			return FileUtils2.parseIntOrDefault(value.substring(StringDecoder.decode("").length()), -2);

		return 1000000;
	}
}
