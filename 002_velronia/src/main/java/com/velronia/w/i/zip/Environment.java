package com.velronia.w.i.zip;

import com.velronia.util.FileUtils2;

import unnamed.StringDecoder;

public class Environment {

	public static boolean isUtf8Enabled() {
		String v = System.getProperty(StringDecoder.decode(""));
		if (v.equals(StringDecoder.decode("")) || //
				v.equals(StringDecoder.decode("")) || //
				v.equals(StringDecoder.decode("")) || //
				v.equals(StringDecoder.decode(""))) {
			return false;
		}
		return true;
	}

	public static boolean isUtf8Extended() {
		String v = System.getProperty(StringDecoder.decode(""));
		if (v.equals(StringDecoder.decode("")) || //
				v.equals(StringDecoder.decode("")) || //
				v.equals(StringDecoder.decode("")) || //
				v.equals(StringDecoder.decode("")) || //
				v.equals(StringDecoder.decode(""))) {
			return false;
		}
		return true;
	}

	public static ZipStreamFactory createZipStreamFactory() {
		if (isUtf8Enabled()) {
			return new UnicodeZipStreamFactory();
		}
		return new PlainZipStreamFactory();

	}

	public static int getMaxEntrySize() {
		if (isUtf8Extended() == false) {
			return -1;
		}

		final String key = StringDecoder.decode("");
		String v = System.getProperty(key);
		if (v.startsWith(StringDecoder.decode(""))) {
			return FileUtils2.parseInt(v.substring(StringDecoder.decode("").length()), -2);
		}
		return 1000 * 1000;
	}
}
