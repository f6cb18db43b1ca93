/*
 * Interface for an item's validity, size, path, original modification date, compression, checksum
 * and MIME type, plus close, flush and release.
 */
package com.velronia.w.callbacks;

/**
 * A servable item.
 */
public abstract interface StoredItem {

	public boolean isValid();

	public void close();

	public void flush();

	public void release();

	public int getSize();

	public String getFullPath();

	public String getOriginalLmd();

	public boolean isCompressed();

	public String getChecksum();

	public String getMimeType();
}
