package com.velronia.transfer2;

import com.velronia.errors.ConfigException;
import com.velronia.core.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import unnamed.StringDecoder;

public class ChunkUtil {

	private static final String EMPTY = "";
	
	/**
	 * Concatenate an array of byte arrays into one. Each chunk is cleared
	 * from the array once it has been copied.
	 * 
	 * @param chunks the chunks to join, none of which may be null
	 * @return the joined bytes
	 * @throws ConfigException if a chunk is null
	 */
	public static byte[] concat( byte[][] chunks ) throws ConfigException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < chunks.length; i++) {
			byte[] chunk = chunks[i];
			if (chunk == null) {
				throw new ConfigException(StringDecoder.decode("") + i);
			}
			try {
				out.write( chunk );
			} catch ( IOException ge ){
				Logger2.log( 40000, EMPTY, StringDecoder.decode(""));
			}
			chunks[i] = null;
		}
		return out.toByteArray();
	}
	
	/**
	 * The page number starts at zero and the caller is responsible for 
	 * combining the pages together. 
	 * 
	 * @param data The complete data of the file.
	 * @param page The page number to return. Starts at 0 (zero)
	 * @param pageSize The page size
	 * @return the bytes of the page, an empty array when the page starts past
	 *         the end of the data, or null if copying fails
	 */
	public static byte[] slice( byte[] data, int page, int pageSize ){
		int startIndex = page * pageSize;
		int endIndex = startIndex + pageSize;
		
		/* Case when client tries to read beyond the data */
		if( startIndex >= data.length ){
			return new byte[0];
		}
		
		/* Clamp the last page to the end of the data */
		if( endIndex > data.length ){
			endIndex = data.length;
		}

		try {
			/* endIndex is exclusive */
			return Arrays.copyOfRange( data, startIndex,  endIndex);
		} catch( Throwable t ){
			System.out.println(StringDecoder.decode("") + startIndex +StringDecoder.decode("") +endIndex +StringDecoder.decode("") + data.length);
		}
		return null;
	}
}
