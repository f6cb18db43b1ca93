package com.velronia.w.callbacks;

import com.velronia.core.exceptions.ErrorCodeException;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * Listener used to store or retrieve files, metadata, headers, etc. from the
 * storage medium.
 */
public interface FileMetadataHandler {

	public static final String HEADER_ORIGINAL_LMD = "X-OriginalLMD";
	public static final String HEADER_COMPRESSED = "X-Compressed";
	public static final String HEADER_ORIGINAL_SIZE = "X-OriginalSize";
	public static final String HEADER_FULL_PATH = "X-FullPath";

	public static final int EVENT_START = 100;
	public static final int EVENT_SKIP = 101;
	public static final int EVENT_WRITE = 102;
	public static final int EVENT_ERROR = 103;
	public static final int EVENT_FINISH = 104;
	public static final int EVENT_RETRY = 105;

	/**
	 * Returns the headers that are available for the specified file.
	 * 
	 * @param file - File whose headers are read.
	 * @return headers as Map.
	 */
	public Map<String, String> readHeaders(File file) throws ErrorCodeException;

	/**
	 * Returns the meta data associated with the specified file.
	 * 
	 * @param file - File whose meta data is read.
	 * @return meta data as a key/value map.
	 */
	public Map<String, String> readMetadata(File file) throws ErrorCodeException;

	/**
	 * Take the specified file and store it together with its meta data.
	 * 
	 * @param file - File to be stored.
	 * @param metadata - Meta data to be written along with the file.
	 * @param cached - Destination file.
	 * @param compress - Data must be compressed.
	 */
	public long writeCompressed(File file, Map<String, String> metadata, File cached, boolean compress) throws ErrorCodeException;

	/**
	 * Returns a Map of individual headers read from the specified stream.
	 * 
	 * @param packet - Stream to read the headers from.
	 * @return Headers as key/value Map.
	 */
	public Map<String, String> parseHeaders(InputStream packet) throws ErrorCodeException;

	/**
	 * Returns the content type associated with the specified file.
	 */
	public String getContentType(File f);
}
