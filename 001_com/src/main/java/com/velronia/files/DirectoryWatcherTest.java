/*
 * Manual test that registers itself on the shared DirectoryWatcher, watches a directory and then
 * calls FileUtils2.prompt, leaving events to be printed by onEvent while the watcher thread runs.
 */
package com.velronia.files;

import com.velronia.util.FileUtils2;

import java.io.IOException;
import java.nio.file.Path;

import junit.framework.TestCase;

public class DirectoryWatcherTest extends TestCase implements WatchListener{
	protected void setUp() throws Exception {
		super.setUp();
		// The listener is added to the singleton and tearDown never removes it, so it stays
		// registered for the rest of the JVM.
		DirectoryWatcher.getInstance().addListener(this);
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testDirectoryWatching() {
		java.io.File path = new java.io.File( unnamed.L.m(""));
		try {
			DirectoryWatcher.getInstance().watch( path.toPath());
		} catch (IOException e) {
			// An IOException from registering the directory tree fails the test.
			fail( e.getMessage());
		}

		FileUtils2.prompt( unnamed.L.m(""),"");
	}

////////////////////////////////////////////////////////////////////////////
// WatchListener interface
////////////////////////////////////////////////////////////////////////////
	public void onEvent(Path path, WatchEventType type) {
		// Called on the watcher thread, not the test thread, once for each event.
		System.out.println( path + unnamed.L.m("") + type);
	}
}
