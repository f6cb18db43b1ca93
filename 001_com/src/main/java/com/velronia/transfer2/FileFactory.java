/*
 * Declares how files are resolved from a folder, name and suffix, and created from an id, size and
 * suffix.
 */
package com.velronia.transfer2;

import java.io.File;

/**
 *  <code>com.velronia.transfer2.FileFactory</code> creates and resolves files
 */
public interface FileFactory {

	File resolveFile(String folder, String file, String suffix);
	File createFile(int fId, long size, String suffix);
	File createFileFromPaths(String folderPath, String file, String suffix);
	
}
