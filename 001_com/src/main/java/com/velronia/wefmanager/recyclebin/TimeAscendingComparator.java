/*
 * Orders recycle bin items by original size, smallest first, using Long.compare.
 */
package com.velronia.wefmanager.recyclebin;

import java.util.Comparator;

public class TimeAscendingComparator implements Comparator<RecycleBinItem> {

	@Override
	public int compare(RecycleBinItem arg0, RecycleBinItem arg1) {
		return Long.compare (arg0.originalSize, arg1.originalSize);
	}

}
