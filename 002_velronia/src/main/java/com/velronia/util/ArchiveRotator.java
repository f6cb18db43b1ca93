package com.velronia.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A base folder and the filter of its files; subclasses name the folder and
 * the filter.
 */
public abstract class ArchiveRotator {

	/** the folder whose files are listed */
	protected abstract File getBaseDir();

	/** the filter of the listed file names */
	protected abstract FilenameFilter createFilter();

}
