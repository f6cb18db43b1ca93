/*
 * Orders recycle bin items by original path, descending, by swapping the compareTo operands.
 */
package com.velronia.wefmanager.recyclebin;

import java.util.Comparator;

public class NameDescendingComparator implements Comparator<RecycleBinItem> {

	@Override
	public int compare(RecycleBinItem arg0, RecycleBinItem arg1) {
		return arg1.originalPath.compareTo( arg0.originalPath);
	}

}
