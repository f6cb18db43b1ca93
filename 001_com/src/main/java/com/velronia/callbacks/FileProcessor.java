/*
 * Processes a file in an integer mode; DEFAULT_MODE supplies the value 1.
 */
package com.velronia.callbacks;

import java.io.File;

public interface FileProcessor {
	public static final int DEFAULT_MODE	= 1;

	public void process(File file, int mode);
	
}
