package com.velronia.wefmanager.recycle;

import java.util.Comparator;

/**
 * <p>Compares entries based on the path in descending order.</p>
 *
 */
public class ModifiedComparator implements Comparator<RecycleBinEntry>{

	@Override
	public int compare(RecycleBinEntry aEntry1, RecycleBinEntry aEntry2) {
		return aEntry2.getOriginalPath().compareTo(aEntry1.getOriginalPath());
	}

}
