package com.velronia.w.callbacks;

/**
 * A listener notifying the progress in terms of bytes processed.
 */
public interface ByteProgressListener {

	public void onBytesProcessed(long numBytes);
}
