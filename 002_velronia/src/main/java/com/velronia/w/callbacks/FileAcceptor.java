package com.velronia.w.callbacks;

import java.io.File;

public interface FileAcceptor {

	/**
	 * Returns true if the file or directory should be accepted, otherwise false
	 */
	public boolean shouldProcess(File name, long size, long lastModified, int level, boolean isDir);
}
