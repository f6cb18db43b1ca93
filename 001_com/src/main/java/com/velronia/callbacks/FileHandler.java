/*
 * Receives a file together with an integer mode for handling.
 */
package com.velronia.callbacks;

import java.io.File;

public interface FileHandler {
	public void handle(File file, int mode);
}
