package com.velronia.plugin;

import com.velronia.errors.AppException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface Plugin {
	/**
	 * Copies data from inputstream to output stream
	 */
	public boolean copy( InputStream in, OutputStream out) throws AppException;
	
	/**
	 * Extracts file or folder to disk
	 */
	public boolean extract( File srcDir, InputStream buff, List<File> files, String password) throws AppException;
	
	/**
	 * Parses the bytes into strings
	 */
	public List<String> parse( byte[] buf); 
	
	/**
	 * Reads from the input stream into the buffer
	 */
	public boolean readInto( InputStream in, StringBuffer buff, boolean recursive) throws AppException;
	
	/**
	 * Reads from the input stream into the buffer using the given file
	 */
	public boolean readIntoFile( InputStream in, StringBuffer buff, File cacheFile) throws AppException;

	
	/**
	 * Initiates the plugIn
	 */
	public void init(InputStream in) throws AppException;
	
	/**
	 * Converts the bytes into strings
	 */
	public List<String> toStrings( byte[] buff);
}
