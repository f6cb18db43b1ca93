/*
 * Decides whether a file is accepted, given its size, modification time, an int count and a
 * recursion flag.
 */
package com.velronia.callbacks;

import java.io.File;

public interface FileAcceptor {
	public boolean matches(File file, long fileSize, long lastModified, int num, boolean recurse);
}
