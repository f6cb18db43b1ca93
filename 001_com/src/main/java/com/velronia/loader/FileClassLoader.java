/*
 * Class loader whose class bytes come from entries of a zip archive, named by converting the class
 * name with toResourcePath.
 */
package com.velronia.loader;

import com.velronia.util.ZipArchive;

/**
 *  A utility that allows class loading from an Archive resource.
 */

public class FileClassLoader extends BaseClassLoader {
	private ZipArchive source;

	public FileClassLoader(String sourceFile) {
		this.source = new ZipArchive( sourceFile );
	}

	public FileClassLoader(String sourceFile, ClassLoader parent ) {
		super( parent );
		this.source = new ZipArchive( sourceFile );
	}

	protected byte[] readClassBytes(String name) {
		name = toResourcePath(name);
		// The entry name depends on the separator set through setSeparator, defaulting to '/'.
		return this.source.getEntry(name);
	}
}
