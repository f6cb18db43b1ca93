package com.velronia.print.table;

/**
 * Lets the requestor know at what stage the printing is going on.
 */
public interface PrintListener {

	/**
	 * Will be called before the printing dialog box is opened.
	 */
	public void beforePrintDialog();
	
	/**
	 * Will be called if the user selects the print button
	 */
	public void onPrintAccepted();
	
	/**
	 * Will be called as each page is being printed with the page number
	 */
	public void onProgress( int currentPage );
	
	/**
	 * Will be called when the table is done printing.
	 */
	public void onPrintFinished();
}
