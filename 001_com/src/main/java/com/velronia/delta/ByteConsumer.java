package com.velronia.delta;

/**
 * Receives data one byte at a time.
 *
 */
public interface ByteConsumer {
	/**
	 * Indicates to the implementing class the availability of more data. The implementing class must copy the byte 
	 * into its local buffer.
	 */
	public void accept(int b);
}
