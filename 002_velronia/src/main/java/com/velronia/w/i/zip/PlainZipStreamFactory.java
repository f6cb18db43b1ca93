package com.velronia.w.i.zip;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

public class PlainZipStreamFactory implements ZipStreamFactory {

	@Override
	public ZipInputStream createZipStream(byte[] contents) {
		return new ZipInputStream(new ByteArrayInputStream(contents));
	}
}
