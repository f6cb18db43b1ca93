/*
 * Splits a file length into pages of pageSize, with the last page holding the remainder.
 */
package com.velronia.transfer2;

public class PageSplit {
	public int pageSize;
	public long pageCount;
	public int lastPageSize;

	public PageSplit(int pageSize, long fileLength) {
		this.pageSize = pageSize;
		// For length 25 and size 10 the remainder is 5, giving 3 pages. For 20 the remainder is 0,
		// giving 2 pages with a last page of 10. Length 0 gives 0 pages.
		this.lastPageSize = (int)(fileLength % (long)pageSize);
		this.pageCount = (long)this.lastPageSize == 0L ? fileLength / (long)pageSize : fileLength / (long)pageSize + 1L;
		if (this.lastPageSize == 0) {
			this.lastPageSize = pageSize;
		}

	}
}
