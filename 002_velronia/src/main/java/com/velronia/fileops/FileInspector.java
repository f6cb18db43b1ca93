/*
 * Command-line probe that takes one path argument and prints the os property. It prints a notice
 * if the path is missing but still goes on to inspect it. Every attribute is queried through the
 * FileOperations implementation from selectImplementation, and all queries finish before the
 * results are printed. Each boolean result becomes one of two lines, and the three long results
 * are printed as dates.
 */
package com.velronia.fileops;

import com.velronia.common.util.platform.Environment;
import strings.StringDecoder;

import java.io.File;
import java.util.Date;

public class FileInspector {

	public static void main(String[] args) {
		 
		// With no argument only a usage message is printed and nothing is inspected.
		if (args.length == 0) {
			System.out.println(StringDecoder.decode(""));
			return;
		}
		String os = System.getProperty(StringDecoder.decode(""));
		System.out.println(StringDecoder.decode("")
				+ os);
		String path = args[0];
		File f = new File(path);

		if (!f.exists()) {
			System.out.println(StringDecoder.decode("")
					+ path + StringDecoder.decode(""));

		}
		
		// A single instance answers every query, so all printed results come from the same
		// implementation.
		FileOperations ops = selectImplementation( );
		
		boolean exists = ops.exists2(f);
		boolean isSymlink = ops.isLink(f);
		boolean isDirectory = ops.isDirectory(f);
		boolean isRoot = ops.isRoot(f);
		boolean isMountPoint = ops.isMountPoint(f);
		boolean isEmpty = ops.isEmpty(f);
		boolean isLink = ops.isWritable(f);
		long size = ops.getSize(f);
		long free = ops.getFreeSpace(f);
		long changed = ops.getLastModified(f);
		
		

		if (exists) {
			System.out.println(path + StringDecoder.decode(""));
		} else {
			System.out.println(path + StringDecoder.decode(""));
		}

		if (isSymlink) {
			System.out.println(path + StringDecoder.decode(""));
		} else {
			System.out.println(path + StringDecoder.decode(""));
		}

		if (isDirectory) {
			System.out
					.println(path + StringDecoder.decode(""));
		} else {
			System.out
					.println(path + StringDecoder.decode(""));
		}

		if (isRoot) {
			System.out.println(path + StringDecoder.decode(""));
		} else {
			System.out.println(path + StringDecoder.decode(""));
		}

		if (isMountPoint) {
			System.out.println(path
					+ StringDecoder.decode(""));
		} else {
			System.out.println(path + StringDecoder.decode(""));
		}
		if (isEmpty) {
			System.out.println(path + StringDecoder.decode(""));
		} else {
			System.out.println(path + StringDecoder.decode(""));
		}

		if (isLink) {
			System.out.println(path + StringDecoder.decode(""));
		} else {
			System.out.println(path + StringDecoder.decode(""));
		}

		// Each long is handed to Date, so it is printed as an epoch-millisecond timestamp whatever
		// quantity it holds.
		System.out.println(StringDecoder.decode("") + new Date(size).toString( ));
		System.out.println(StringDecoder.decode("") + new Date(free).toString( ));
		System.out.println(StringDecoder.decode("") + new Date(changed).toString( ));
	}
	
	/**
	 * Returns DefaultFileAccess when Environment.useDefaultAccess reports true and FileOpsImpl
	 * otherwise. A new instance is built on every call, so callers never share instance state such
	 * as a stored error.
	 */
	public static FileOperations selectImplementation( ) {
		boolean bb = Environment.useDefaultAccess( );
		if (bb){
			return new DefaultFileAccess( );
		} else {
			return new FileOpsImpl( );			
		}
	}

}
