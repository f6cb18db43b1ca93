/*
 * Callback that DirectoryWatcher calls on its processing thread with each event's resolved path
 * and type.
 */
package com.velronia.files;

import java.nio.file.Path;

public interface WatchListener {
	public void onEvent( Path path, WatchEventType event);
}
