package com.velronia.util;

/**
 *  Paginator class.
 * <P>
 * <B>Sample Usage</B>: A web application uses this class to determine the number of 'pages' it should
 * display and which record numbers should be shown on each page. This is done by calling <TT>getPageCount</TT>
 * and <TT>getLastItemIndex</TT>.
 * <P>
 * 
 */
public class Paginator {

    private int pageSize = 20;
    private int itemCount;
    private boolean reversed;
    private boolean oneBased;


    /**
     *  Sets the total number of items to paginate
     * 
     * @param itemCount Number of items to paginate
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     *  Returns the total number of items to paginate
     * 
     * @return the number of items
     */
    public int getItemCount() {
        return itemCount;
    }


    /**
     *  Returns the index of the first item on a given page when paginating in reverse order
     * 
     * @param pageNum Current page number
     * 
     * @return the index of the first item on the page
     */
    private int computeReversePageStart(int pageNum) {
        if (pageNum <= 0) pageNum = 1;

        int count   = getPageCount();
        int diff    = count - (pageNum-1);  // page number from reverse direction
        if (diff <= 0) return 1;

        if (pageNum >= count) {        
            pageNum = (diff-1) * pageSize;  // no need to do 0-relative versus 1-relative conversion                                        
            if (oneBased) pageNum++;        // make 1-based
            return pageNum;
        }

        if (itemCount <= pageSize) {
            if (oneBased) return 1; else return 0;
        }

        int focus   = itemCount % pageSize;  // number of items for first iteration            
        pageNum     = ( (diff-1)*pageSize ) - (pageSize - focus );
        if (oneBased) pageNum++;  // make 1-based
        return pageNum;        
    }

    /**
     *  Returns if items are to be paginated in 'reverse' order or not.
     * 
     * @return true if the items are to be paginated in reverse order
     */
    public boolean isReversed() {
        return reversed;
    }

    /**
     *  Returns the page size
     * 
     * @return the page size
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     *  Returns if the value of the page number that the user has specified is above '1' or not.
     *  This method is called by applications to determine whether to display a 'Previous Page'
     * 	
     * @param pageNum Current page number
     * 
     * @return True if pageNum is above 1; False, otherwise.
     */
    public boolean isPageAboveOne(int pageNum) {
        if (pageNum > 1) return true;
        return false;
    }

    /**
     *  Returns the total number of pages in order to accommodate the total number of items
     * 
     * @return the total number of pages
     */
    public int getPageCount() {   
        if (pageSize <= 0) pageSize = 20;      
        if (itemCount == 0 || itemCount % pageSize != 0) return itemCount / pageSize + 1;
        return itemCount / pageSize;        
    }

    /**
     *  Returns true if the total number of pages is over the specified number or not
     * 
     * @param pageCount number of pages to compare with
     * 
     * @return True if the total number of pages is over 'pageCount'
     */    
    public boolean isPageCountAbove(int pageCount) {
        if (getPageCount() > pageCount) return true;
        return false;
    }

    /**
     *  Returns the index of the last item on a given page number. 
     *
     * @param pageNum Current page number
     * 
     * @return index of the last item on the specified page number
     */    
    public int getLastItemIndex(int pageNum) {        
        pageNum = clampPage(pageNum); 

        int firstItemIndex = getFirstItemIndex(pageNum);

        if (reversed) {
            int nextPageIndex = getFirstItemIndex(pageNum-1);
            if (firstItemIndex == nextPageIndex) {
                if (oneBased) return itemCount; else return itemCount-1;
            }
            return nextPageIndex -1;       
                    }

        // to expedite things, assume we are asking for the next page
        if (firstItemIndex+pageSize < itemCount) return firstItemIndex+pageSize-1;
        if (oneBased) return itemCount; else return itemCount-1;
    }

    /**
     *  Returns the page number and ensures that it is not out of bounds    
     * 
     * @param pageNum Current page number
     * 
     * @return the page number
     */
    private int clampPage(int pageNum) {
        int totalPages = getPageCount();
        if (pageNum <= 0) pageNum = 1;
        if (pageNum > totalPages) pageNum = totalPages;
        return pageNum;
    }

    /**
     *  Returns the index of the first item on a given page.
     * 
     * @param pageNum Current page number
     * 
     * @return the index of the item that is first on the specified page number number
     */
    public int getFirstItemIndex(int pageNum) {
        if (reversed) return computeReversePageStart(pageNum);
        pageNum = clampPage(pageNum);        
        pageNum = (pageSize * (pageNum -1));
        if (oneBased) pageNum++;  // make 1-based
        return pageNum;
    }

    /**
     *  Constructor.
     * 
     * @param itemCount Number of items to paginate
     * @param pageSize Number of items per page 
     * @param reversed Specifies if it is to be paginated in reverse order or not
     */
    public Paginator(int itemCount, int pageSize, boolean reversed) {
         this(itemCount, pageSize, reversed, false);
    }
    
    /**
     *  Constructor.
     * 
     * @param itemCount Number of items to paginate
     * @param pageSize Number of items per page 
     * @param reversed Specifies if it is to be paginated in reverse order or not
     * @param oneBased Returns 1-based results, if true; 0-based, if false
     */
    public Paginator(int itemCount, int pageSize, boolean reversed, boolean oneBased) {
        this.itemCount = itemCount;
        this.pageSize = pageSize;
        this.reversed = reversed;
        this.oneBased = oneBased;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
        
    }
}
