package com.velronia.files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryWatcherEventsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	interface Watch {
		void watch(Path dir) throws IOException;
	}

	/** Once every watched directory is gone the watcher thread ends; watching a new one starts it again. */
	@Test
	public void newDirectoryIsWatchedAfterAllWatchedOnesWereDeleted() throws Exception {
		DirectoryWatcher watcher = DirectoryWatcher.getInstance();
		try {
			assertWatchedAgain(watcher::watch, DirectoryWatcher.class);
		} finally {
			watcher.stop();
		}
	}

	/** The same in the twin fileops.DirectoryWatcher. */
	@Test
	public void twinWatchesANewDirectoryAfterAllWatchedOnesWereDeleted() throws Exception {
		com.velronia.fileops.DirectoryWatcher watcher = com.velronia.fileops.DirectoryWatcher.getInstance();
		try {
			assertWatchedAgain(watcher::watch, com.velronia.fileops.DirectoryWatcher.class);
		} finally {
			watcher.stop();
		}
	}

	private void assertWatchedAgain(Watch watcher, Class<?> watcherClass) throws Exception {
		File first = folder.newFolder("first");
		watcher.watch(first.toPath());
		assertTrue(first.delete());
		for (int i = 0; i < 100 && watcherThreadAlive(watcherClass); i++) {
			Thread.sleep(50);
		}
		assertFalse(watcherThreadAlive(watcherClass));

		watcher.watch(folder.newFolder("second").toPath());
		Thread.sleep(200);
		assertTrue(watcherThreadAlive(watcherClass));
	}

	private static boolean watcherThreadAlive(Class<?> watcherClass) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(watcherClass.getName()) && frame.getMethodName().equals("processEvents")) {
					return true;
				}
			}
		}
		return false;
	}
}
