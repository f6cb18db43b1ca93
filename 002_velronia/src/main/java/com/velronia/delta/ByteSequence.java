package com.velronia.delta;

import java.io.Serializable;

/**
 * Interface supporting a sequence of bytes. This sequence may be appended to
 * using the <code>write()</code> methods.
 */
public interface ByteSequence extends Cloneable, Serializable {

	public abstract void write(byte[] b, int off, int len);

	public abstract void write(byte b);

	public abstract int size();
	
	public abstract Object clone();

	public abstract void flush();

	public abstract boolean equals(Object obj);

	public abstract void reset();

}
