package com.velronia.wefmanager.recycle;

import java.util.Comparator;

/**
 * 
 * <p> Compares by deletion time. Most recently deleted files appear first.</p>
 */
public class ByDeletionTimeDescComparator implements Comparator<RecycleBinEntry>{

	@Override
	public int compare(RecycleBinEntry aEntry1, RecycleBinEntry aEntry2) {
		return Long.compare(aEntry2.getDeletionTime(), aEntry1.getDeletionTime());
		
	}

}
