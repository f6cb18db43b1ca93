package com.velronia.transfer;

import java.io.File;

/**
 * Interface that can be implemented by an application for creating various types of file objects
 */
public interface FileFactory {
	public File createFile(String path, String label, String note);
	public File createTempFile(String prefix, String affix, String affix2);
	public File createSizedFile(int size, long time, String note);
}
