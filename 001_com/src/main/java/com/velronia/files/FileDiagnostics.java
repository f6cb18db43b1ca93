package com.velronia.files;

import java.io.File;
import java.io.FileInputStream;

/**
 *  This class can be used to determine if a file can be opened
 *  for reading or writing.
 */

public class FileDiagnostics {
	/**
	 *  Attempts to read a file or list a directory. Returns an error
	 *  message, or null on success.
	 */
	public String checkRead( File file) {
	    if( file.exists() == false) {
	    	return null;
	    }

	    if( file.isFile()) {
	    	FileInputStream in = null;
		    try {
			    in = new FileInputStream( file);
			    in.read();
			    return null;
		    } catch( java.io.FileNotFoundException e) {
			    return e.getMessage();
		    } catch( java.io.IOException e) {
			    return e.getMessage();
		    } finally {
		    	if( in != null) {
		    		try {
		    			in.close();
		    		} catch( java.io.IOException e) {;}
		    	}
		    }
	    } else {
	    	File[] files = file.listFiles();
	    	if( files == null) {
	    		return unnamed.L.m("") + file.getAbsolutePath();
	    	} else {
	    		return null;
	    	}
	    }
	}

	/**
     *  Attempts to open a file for read-write purposes.
     */

    public String tryOpen( File file) {
    	try {
		    if( file.exists() == false) {
		    	return null;
		    }

		    java.io.RandomAccessFile ra = new java.io.RandomAccessFile( file, unnamed.L.m(""));
		    ra.close();
		    return null;
	    } catch( java.io.FileNotFoundException e) {
		    return e.getMessage();
	    } catch( java.io.IOException e) {
		    return e.getMessage();
	    } catch( java.lang.SecurityException e) {
		    return e.getMessage();
	    } catch( java.lang.Throwable e) {
		    return e.getMessage();
	    }
    }
}
