/*
 * Declares a windowed checksum: update loads bytes, addByte and removeOldest slide or shrink the
 * window, getChecksum reads it.
 */
package com.velronia.delta;

import java.io.Serializable;

public interface Checksum extends Cloneable, Serializable {

	public void update(byte[] buf, int off, int len);

	public Object clone();
	public void addByte(byte b);
	public boolean equals(Object obj);
	public void reset();

	public int getChecksum();

	public void removeOldest();

}
