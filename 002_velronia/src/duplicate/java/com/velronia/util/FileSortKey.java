package com.velronia.util;

import java.io.File;

/**
 * Wraps a file so it can be sorted by modification time, size or name.
 *
 */
public class FileSortKey implements Comparable<FileSortKey> {
	private File 	file;
	private int 	sortMode;
	private boolean descending;


	public static final int SORT_BY_MODIFIED	= 1;
	public static final int SORT_BY_NAME		= 3;
	public static final int SORT_BY_SIZE		= 2;

	public File getFile() {
		return file;
	}

	public FileSortKey(File file, int sortMode, boolean descending) {
		this.file = file;
		this.sortMode = sortMode;
		this.descending = descending;
	}

	@Override
	public int compareTo( FileSortKey o) {
		int comparison = 0;
		switch( sortMode) {
		// Oldest first.
		case SORT_BY_MODIFIED:
			comparison = Long.compare( file.lastModified(), o.file.lastModified());
			break;

		// A to Z
		case SORT_BY_NAME:
			comparison = (int) file.getName().compareTo( o.file.getName());
			break;

		// Smaller to larger.
		case SORT_BY_SIZE:
			comparison = Long.compare( file.length(), o.file.length());
			break;
		}

		if ( descending) {
			return comparison * -1;
		} else {
			return comparison;
		}
	}
}
