package com.velronia.ajaxfe.files;

import java.io.File;

class DelayedFileTask implements Runnable {
	private final File file;
	final FileOperations operations;
	
	DelayedFileTask(FileOperations operations, File file) {
		this.operations = operations;
		this.file = file;
	}
	@Override
	public void run() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// an interrupted wait still proceeds with the cleanup
		}
		operations.deleteTempFiles(file);
	}
}
