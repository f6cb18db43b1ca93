package com.velronia.zip;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipInputStream;

/**
 * Uses a ZipInputStream constructor that allows to supply Charset while decoding the Zip
 * stream; the UTF-8 charset is used.
 */
public class Utf8ZipStreamFactory implements ZipStreamFactory
{
	@Override
	public ZipInputStream open(byte b[])
	{
		return new ZipInputStream(new ByteArrayInputStream(b), Charset.forName("UTF-8"));
	}
}
