package com.velronia.zip;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

/**
 * Doesn't do anything magical, uses the ZipInputStream supplied in the Java Runtime.
 */
public class DefaultZipStreamFactory implements ZipStreamFactory
{
	@Override
	public ZipInputStream open(byte b[])
	{
		return new ZipInputStream(new ByteArrayInputStream(b));
	}
}
