package com.velronia.util;

import java.io.File;
import java.io.FilenameFilter;

/** Sums the files and bytes under a directory into a UsageRecord (moved from the 001 copy of FileUtils). */
public class UsageScanner {

	public static UsageRecord summarize(File parent, FilenameFilter filter, boolean recurse) {
		// set the file acceptor to null
		return summarize( parent, filter, recurse, null);
	}

	public static UsageRecord summarize(File parent, FilenameFilter filter, boolean recurse, FileAcceptor fileAcceptor) {
		
		UsageRecord rec = new UsageRecord(0,0L);
		if( !parent.exists())
			return rec; 
		
		File files[]; 
		if ( parent.isDirectory()) {
			if ( filter == null) {
				files = parent.listFiles();
			} else {
				files = parent.listFiles( filter);
			}	
			if ( files == null) {
				return rec;
			}
			
			UsageRecord rec2; 

			for (int i=0, n=i; i<files.length; i=n) {
				if ( files[i].isDirectory()) {
					rec2 = summarize( files[i], filter, recurse, fileAcceptor);
					rec2.incHits();
					if( recurse) {
						rec.addChild( files[i], rec2);
					}
					rec.merge( rec2);
				} else if( fileAcceptor == null || !fileAcceptor.accept(files[i])) {
					// files the acceptor reports are left out of the totals
					rec.incCount();
					rec.addBytes( files[i].length());
				}
				n = i + 1;
			}
		} else {
			rec.incCount();
			rec.addBytes( parent.length());
		} 
		return rec;
	}
}
