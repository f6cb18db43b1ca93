/*
 * Turns a byte array of zip data into a ZipInputStream.
 */
package com.velronia.zip;

import java.util.zip.ZipInputStream;

public interface ZipStreamFactory
{
	ZipInputStream open(byte barr[]);
}
