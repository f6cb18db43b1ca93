/*
 * Output target that takes single bytes or int values, with flush and close.
 */
package com.velronia.dom;

public interface Sink {
	void flush();
	void write( int offset );
	void close();
	void writeByte( byte b );
}
