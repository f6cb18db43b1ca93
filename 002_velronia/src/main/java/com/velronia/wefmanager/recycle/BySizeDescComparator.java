/*
 * Orders recycle bin entries by original size, largest first.
 */
package com.velronia.wefmanager.recycle;

import java.util.Comparator;

/**
 * <p>Sorts by size in descending order</p>
 *
 */
public class BySizeDescComparator implements Comparator<RecycleBinEntry> {

	@Override
	public int compare(RecycleBinEntry aEntry1, RecycleBinEntry aEntry2) {
		// Swapped arguments reverse the order: sizes 10 and 5 put 10 first.
		return Long.compare(aEntry2.getOriginalSize(), aEntry1.getOriginalSize());
	}

}
