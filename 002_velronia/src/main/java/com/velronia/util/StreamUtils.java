/*
 * Reads and writes longs, ints and strings on streams. Fixed-width writes use ByteCodec's
 * big-endian byte form, and variable-length reads use DeltaFile's readers. writeString writes a
 * 4-byte length followed by UTF-8 bytes, while readString takes its length from readVarInt and
 * then reads that many bytes.
 */
package com.velronia.util;

import com.velronia.delta.DeltaFile;
import com.velronia.core.exceptions.ErrorCodeException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import unnamed.StringDecoder;

public class StreamUtils {
	
	
	
	public static void writeLong( OutputStream out, long data) throws IOException {		
		out.write( ByteCodec.longToBytes( data));		
	}
	
	public static String readString( InputStream in) throws IOException, ErrorCodeException {
		int length = readVarInt( in);
		if ( length < 0) {
			throw new ErrorCodeException( "Invalid string length: " + length);
		}
		// The initial capacity is capped at 8192, so a large declared length does not allocate its
		// full size up front; the buffer grows as bytes arrive.
		ByteArrayOutputStream inBuffer = new ByteArrayOutputStream( Math.min( length, 8192));
		int c;
		for( int i = 0; i < length; i++) {
			// Reads one byte at a time; reaching end of stream early throws with the expected
			// length and the position reached.
			if ( (c=in.read()) != -1) {
				inBuffer.write( c);
			} else {
				throw new ErrorCodeException( StringDecoder.decode( "") + length + StringDecoder.decode( "") + (i+1));
			}
		}			
		return new String( inBuffer.toByteArray(), "UTF-8");		
	}
	
	public static void writeInt( OutputStream out, int data) throws IOException {
		out.write( ByteCodec.intToBytes( data));
	}


	
	public static void writeString( OutputStream out, String data) throws IOException {
		byte[] outBytes = data.getBytes( "UTF-8");
		writeInt( out, outBytes.length);
		out.write( outBytes);
	}
	
	/**
	 * Creates a new DeltaFile on each call, so no reader state carries over between reads.
	 */
	public static int readVarInt( InputStream in) throws ErrorCodeException, IOException {
		DeltaFile df = new DeltaFile();
		return df.readInt( in);
	}
	
	public static long readVarLong( InputStream in) throws ErrorCodeException, IOException {
		DeltaFile df = new DeltaFile();
		return df.readLong( in);
	}
}
