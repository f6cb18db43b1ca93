package com.velronia.wefmanager.recycle;

import java.util.Comparator;

/**
 * <p>Compares recycle entries by size in ascending order</p>
 *
 */
public class BySizeAscComparator implements Comparator<RecycleBinEntry> {

	@Override
	public int compare(RecycleBinEntry aEntry1, RecycleBinEntry aEntry2) {
		return Long.compare(aEntry1.getOriginalSize(), aEntry2.getOriginalSize());
	}

}
