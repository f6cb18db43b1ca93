/*
 * Waits three seconds, then has a FileBrowser, if one was given, or else a FileOperations object
 * clean up around the given file.
 */
package com.velronia.ajaxfe.files;

import java.io.File;

class DelayedFileTask implements Runnable {
	private final File file;
	final FileOperations operations;
	private FileBrowser browser;
	
	DelayedFileTask(FileOperations operations, File file) {
		this.operations = operations;
		this.file = file;
	}

	/**
	 * Leaves operations null, so run must use the browser.
	 */
	DelayedFileTask(FileBrowser browser, File file) {
		this((FileOperations) null, file);
		this.browser = browser;
	}
	@Override
	public void run() {
		try {
			// The wait is fixed at 3000 ms before either cleanup call.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// an interrupted wait still proceeds with the cleanup
		}
		if (browser != null) {
			browser.deleteMatchingFiles(file);
		} else {
			operations.deleteTempFiles(file);
		}
	}
}
