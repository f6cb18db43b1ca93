/*
 * Gathers files, each with a description, as TempFile items. addSource needs the list, which
 * exists only after setMode has switched into MODE_COLLECT.
 */
package com.velronia.mail.filter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SourceCollector {


	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		// Entering MODE_COLLECT from another mode starts an empty list; setting it again while
		// collecting keeps what was gathered.
		if (mode == MODE_COLLECT && this.mode != MODE_COLLECT){
			items = new ArrayList<TempFile>();
		}
		this.mode = mode;
	}

	public void addSource(File source, String description){
		final TempFile t = new TempFile();
		t.setName(description);
		t.setFile(source);
		items.add(t);
	}

	public List<TempFile> getSources(){
		return items;
	}

	private int mode = MODE_NONE;
	public static final int MODE_NONE = 0;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_COLLECT = 2;

	private List<TempFile> items = null;

	public SourceCollector(){}
}
