/*
 * Checks whether an existing file or directory can actually be opened. Each method returns the
 * error message text instead of throwing, and returns null when no problem is found. A path that
 * does not exist also gives null, so null does not by itself mean the path is accessible.
 */
package com.velronia.fileops;

import strings.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileAccessChecker {

	public FileAccessChecker() {
	}

	/**
	 * Test whether a file can be read or not
	 */
	public String getReadError(File fa) {
		
		if ( !fa.exists( ) ) {
			return null;
		}
		
		if ( fa.isFile( ) ) {
			
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fa);
				// Reading one byte proves read access beyond a successful open; an empty file just
				// returns -1 without an error.
				fis.read( );
			} catch ( FileNotFoundException ex) {
				return ex.getMessage( );
			} catch ( IOException iox ) {
				return iox.getMessage( );
			} finally {
				if ( fis != null ) {
					try { fis.close( ); } catch ( IOException ignored ) {}
				}
			}
			return null;
			
		}
		
		File[] files = fa.listFiles( );
		// listFiles returns null for a directory that cannot be listed, and that case is reported
		// as an error message that names the path.
		if ( files == null ) {
			return StringDecoder.decode("") + fa.getAbsolutePath( );
		}
		
		return null;
	}
	
	
	/**
	 * Test whether a file can be opened as a RandomAccessFile;
	 * returns the error message or null
	 */
	public String getRandomAccessError(File fa) {
		
		if ( !fa.exists( ) ) {
			return null;
		}
		
		try {
			RandomAccessFile raf = null;
			// The file is opened and closed at once; FileNotFoundException is caught before
			// IOException because it is a subclass, and the final Throwable catch turns any other
			// failure into a message.
			raf = new RandomAccessFile( fa, StringDecoder.decode(""));
			raf.close( );
			return null;
		} catch (FileNotFoundException fnfx) {
			return fnfx.getMessage( );
		} catch ( IOException iox ) {		
			return iox.getMessage( );	
		} catch ( SecurityException sx ) {
			return sx.getMessage( );
		} catch ( Throwable tx ) {
			return tx.getMessage( );
		}
		
	}

}
