/*
 * Supplies class bytes from a zip archive named at construction: fetchClassBytes maps the class
 * name through toResourcePath and returns that archive entry.
 */
package com.velronia.classloading;

import com.velronia.util.ZipArchive2;

public class ResourceClassLoader
	extends CachingClassLoader
{
	private ZipArchive2 source;

	@Override
	protected byte[] fetchClassBytes(String resourceName)
	{
		resourceName = toResourcePath(resourceName);
		return source.getEntry(resourceName);
	}

	public ResourceClassLoader(String resourceZipFilename)
	{
		super();
		source = new ZipArchive2(resourceZipFilename);
	}

	public ResourceClassLoader(String resourceZipFilename, ClassLoader parent)
	{
		super(parent);
		source = new ZipArchive2(resourceZipFilename);
	}

}
