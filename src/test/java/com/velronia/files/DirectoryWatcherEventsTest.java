package com.velronia.files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryWatcherEventsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Once every watched directory is gone the watcher thread ends; watching a new one starts it again. */
	@Test
	public void newDirectoryIsWatchedAfterAllWatchedOnesWereDeleted() throws Exception {
		DirectoryWatcher watcher = DirectoryWatcher.getInstance();
		try {
			File first = folder.newFolder("first");
			watcher.watch(first.toPath());
			assertTrue(first.delete());
			for (int i = 0; i < 100 && watcherThreadAlive(); i++) {
				Thread.sleep(50);
			}
			assertFalse(watcherThreadAlive());

			watcher.watch(folder.newFolder("second").toPath());
			Thread.sleep(200);
			assertTrue(watcherThreadAlive());
		} finally {
			watcher.stop();
		}
	}

	private static boolean watcherThreadAlive() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(DirectoryWatcher.class.getName()) && frame.getMethodName().equals("processEvents")) {
					return true;
				}
			}
		}
		return false;
	}
}
