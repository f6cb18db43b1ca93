package com.velronia.delta;

import java.io.File;

/**
 * This interface declares operations for notifying the progress of a task to the client.
 * It is passed down to various components so they can communicate their progress to the client.
 *
 */
public interface ProgressListener {
	public void setBlockSize(int b);
	public void setMinBlockSize(int b);
	public void setFileLength(long fileLength);
	public void setBackupFile(File file);
	public void setMaxBytes(long maxBytes);
	public void reset();
	public void setMatchCount(int n);			 // Number of matches discovered so far
	public void setOffset(long offset);
}
