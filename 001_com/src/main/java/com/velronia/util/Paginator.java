package com.velronia.util;

/**
 * Paginates set of items based on specified criteria
 * 
 */
public class Paginator {

	private boolean circular, oneBased;
	private int total, pageSize = 20;

	public void setTotal  (int i) {
		this.total = i;
	}

	/**
	 * Type of pagination
	 * Circular means the pages builds up from the end which means that the last page is always full
	 * Traditional tries to return a page size items from the beginning and that means that the last page
	 * may not be full. 
	 */
	public void setCircular(boolean circular) {
		this.circular = circular;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isCircular() {
		return circular;
	}

	public boolean hasAfter (int pageNum) {
		if (pageNum > 1) return true;
		return false;
	}

	/**
	 * 
	 * @param total is the total number of items
	 * @param pageSize is the number of items in a page
	 * @param circular inidicates whether the last page can have less items than the pageSize
	 * @param oneBased indicates whether returned offsets are one based
	 */
	public Paginator (int total, int pageSize, boolean circular, boolean oneBased) {
		super();
		this.total 		= total;
		this.pageSize 	= pageSize;
		this.circular 	= circular;
		this.oneBased   = oneBased;
	}

	private int clampPage (int pageNum) {
		int pc = getPageCount();
		if (pageNum <= 0) pageNum = 1;
		if (pageNum > pc) pageNum = pc;
		return pageNum;
	}

	/**
	 * Checks whether the specified page number exists or not
	 * @param pn is the page number to check 
	 * @return
	 */
	public boolean hasPage (int pn) {
		if (getPageCount() > pn) return true;
		return false;
	}

	/**
	 * 
	 * @param pageNum is a one based number
	 * @return beginning index, one based when oneBased is set
	 */
	public int getOffset(int pageNum) {

		//From the end
		if (circular) {
			return circularOffset (pageNum);
		}

		pageNum = clampPage (pageNum);//Makes sure that we don't exceed the bounds
		int off = pageSize * (pageNum - 1);

		//For low level consumer who wants to treat offset as one based
		if (oneBased) off ++;

		return off;
	}

	/**
	 * For circular method, we will return page 1 for any number <=1 and last page for
	 * any number >= pageCount.
	 *  
	 * @param pageNum
	 * @return
	 */
	private int circularOffset (int pageNum) {

		if (pageNum <= 0) pageNum = 1;

		int pc = getPageCount();
		int remain = pc - (pageNum -1);

		//If more than the count, must be last page as far as display is concerned.
		if (remain <= 0) 
			return 1;

		//For last page
		if (pageNum >= pc) {
			int retv = (remain - 1) * pageSize;//0-based offset
			if (oneBased) retv++;
			return retv;
		}

		//For some index in the middle
		if (total <= pageSize) {

			if (oneBased) {
				return 1;
			} else {
				return 0;
			}

		} else {

			//Check for reminder
			int rem = total % pageSize;//Remaining after full pages has been removed
			int retv = (remain - 1) * pageSize - (pageSize - rem);
			if (oneBased) retv++;
			return retv;
		}
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotal() {
		return total;
	}

	public int getEndIndex(int pageNum) {

		pageNum = clampPage (pageNum);//Makes sure that we don't exceed the bounds
		int offset = getOffset (pageNum);

		if (circular) {

			int first = getOffset (pageNum - 1);
			if (offset == first) {
				return (oneBased)? total: total - 1;//Zero based index
			}
			return first - 1;
		}

		if (offset + pageSize < total)
			return offset + pageSize - 1;
		else 
			return (oneBased)? total: total - 1;
	}

	/**
	 * 
	 * @param total is the total number of items
	 * @param pageSize is the number of items in a page
	 * @param circular inidicates whether the last page can have less items than the pageSize
	 */
	public Paginator (int total, int pageSize, boolean circular) {
		this (total, pageSize, circular, false);
	}

	/**
	 * 
	 * @return one based page count
	 */
	public int getPageCount () {

		if (pageSize <= 0)
			pageSize = 20;

		if (total == 0 || total % pageSize != 0) {
			return (total/pageSize) + 1;
		} else {
			return total / pageSize;
		}
	}// End of Method

	public int getFirstItemIndex(int pageNum) {
		return getOffset(pageNum);
	}

	public int getLastItemIndex(int pageNum) {
		return getEndIndex(pageNum);
	}

}
