package com.velronia.w.callbacks;

import java.io.File;

/**
 * Called back when a file is encountered.
 */
public interface FileListener {

	/**
	 * A file has been encountered.
	 * 
	 * @param file - File that has been encountered.
	 */
	void onFile(File file, int level);

}
