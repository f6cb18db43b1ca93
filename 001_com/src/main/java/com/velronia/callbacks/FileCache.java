/*
 * Declares storing a source file with header metadata into a destination, optionally compressed,
 * and reading metadata, MIME type and headers back from a file or from a stream. Any failure
 * surfaces as AppException. The string constants name the header keys used for that metadata.
 */
package com.velronia.callbacks;

import com.velronia.errors.AppException;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public interface FileCache {

	/**
	 * The six CODE values are the integers 100 through 105 with no gaps, and CODE_CHUNKED is the
	 * highest.
	 */
	public static final int CODE_CHUNKED						= 105;
	
	public static final String COMPRESSED_HEADER				= "X-Compressed";
	
	public static final int CODE_COMPRESSED						= 102;
	public static final int CODE_ENCRYPTED						= 103;
	public static final int CODE_PLAIN							= 100;
	public static final int CODE_SPLIT							= 104;
	public static final int CODE_STORED							= 101;
	public static final String FULL_PATH_HEADER					= "X-FullPath";
	public static final String ORIGINAL_LMD_HEADER				= "X-OriginalLMD";
	public static final String ORIGINAL_SIZE_HEADER				= "X-OriginalSize";

	public Map<String, String> readMetadata(File file) throws AppException ;

	public String getMimeType(File file);

	public long store(File source, Map<String, String> headers, File destination, boolean compress) throws AppException ;

	public Map<String, String> readFileHeaders(File file) throws AppException ;

	public Map<String, String> readStreamHeaders(InputStream stream) throws AppException ;
	
}
