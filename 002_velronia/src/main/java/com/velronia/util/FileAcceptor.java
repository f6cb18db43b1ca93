/*
 * Callback interface that decides, one file at a time, whether a given file is accepted.
 */
package com.velronia.util;

import java.io.File;

public interface FileAcceptor {
	public boolean accept(File f);
}
