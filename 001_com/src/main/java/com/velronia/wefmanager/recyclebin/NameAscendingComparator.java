/*
 * Orders recycle bin items by original path, ascending, using String.compareTo.
 */
package com.velronia.wefmanager.recyclebin;

import java.util.Comparator;

public class NameAscendingComparator implements Comparator<RecycleBinItem> {

	@Override
	public int compare(RecycleBinItem arg0, RecycleBinItem arg1) {
		return arg0.originalPath.compareTo( arg1.originalPath);
	}

}
