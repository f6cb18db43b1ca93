package com.velronia.w.i.zip;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipInputStream;

public class UnicodeZipStreamFactory implements ZipStreamFactory {

	@Override
	public ZipInputStream createZipStream(byte[] contents) {
		return new ZipInputStream(new ByteArrayInputStream(contents), Charset.forName("UTF-8"));
	}
}
