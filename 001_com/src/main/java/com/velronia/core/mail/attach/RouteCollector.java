package com.velronia.core.mail.attach;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Collects the embedded attachment files that EmailAttachmentParser.buildSummary finds. */
public class RouteCollector {

	private int state;
	private List<RouteEntry> entries = new ArrayList<RouteEntry>();

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void addEntry(File file, String name) {
		entries.add(new RouteEntry(file, name));
	}

	public List<RouteEntry> getEntries() {
		return entries;
	}
}
