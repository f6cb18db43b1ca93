package com.velronia.w.i.zip;

import java.util.zip.ZipInputStream;

public interface ZipStreamFactory {

	ZipInputStream createZipStream(byte[] contents);
}
