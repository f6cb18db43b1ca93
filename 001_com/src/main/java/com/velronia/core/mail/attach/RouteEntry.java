package com.velronia.core.mail.attach;

import java.io.File;

/** An attachment file and the name it is routed under. */
public class RouteEntry {

	private File sourcePath;
	private String fileName;

	public RouteEntry(File sourcePath, String fileName) {
		this.sourcePath = sourcePath;
		this.fileName = fileName;
	}

	public File getSourcePath() {
		return sourcePath;
	}

	public String getFileName() {
		return fileName;
	}
}
