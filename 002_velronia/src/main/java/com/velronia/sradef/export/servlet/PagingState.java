/*
 * Holds a page number and a ready flag, with plain getters and setters; they start as 0 and false.
 */
package com.velronia.sradef.export.servlet;

public class PagingState {
	private int page;
	private boolean ready;
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public int getPage() {
		return page;
	}

	public boolean getReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}
}
