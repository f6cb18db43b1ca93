package com.velronia.wefmanager.recycle;

import java.util.Comparator;

/**
 * <p>Return entries sorted by path in ascending order</p>
 *
 */
public class ByPathComparator implements Comparator<RecycleBinEntry>{

	@Override
	public int compare(RecycleBinEntry aEntry1, RecycleBinEntry aEntry2) {
		return aEntry1.getOriginalPath().compareTo(aEntry2.getOriginalPath());
	}

}
