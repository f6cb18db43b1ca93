package com.velronia.ajaxfe.files;

import java.io.File;

/**
 * Waits a moment, then deletes the matching temporary files of the folder.
 */
class AClosure implements Runnable {
	private final File folder;
	private final FileBrowser browser;

	AClosure(FileBrowser browser, File folder) {
		this.browser = browser;
		this.folder = folder;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// an interrupted wait still proceeds with the cleanup
		}
		browser.deleteMatchingFiles(folder);
	}
}
