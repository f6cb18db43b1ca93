/*
 * Orders recycle bin items by original size, largest first, by swapping the Long.compare operands.
 */
package com.velronia.wefmanager.recyclebin;

import java.util.Comparator;

public class TimeDescendingComparator implements Comparator<RecycleBinItem> {

	@Override
	public int compare(RecycleBinItem arg0, RecycleBinItem arg1) {
		return Long.compare (arg1.originalSize, arg0.originalSize);
	}

}
