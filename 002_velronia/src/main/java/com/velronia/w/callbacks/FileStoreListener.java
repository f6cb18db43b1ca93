package com.velronia.w.callbacks;

import java.io.File;

/**
 * Listener implementation is invoked when a file has been stored.
 */
public interface FileStoreListener {

	public static final int DEFAULT_LEVEL = 1;

	public void onStore(File file, int level);
}
