/*
 * Archives dated files in a directory month by month. purge builds a wildcard filter for
 * deleteMatching, which groups the matching files by the year and month in the first six
 * characters of each name. It then zips every past-month batch into an archive in the same
 * directory and deletes the zipped files. It returns the number of files zipped, or -1 if the
 * directory is missing.
 */
package com.velronia.archive;

import com.velronia.perflog.PerfLog;
import com.velronia.util.WildcardFileFilter;
import com.velronia.util.ZipArchive;
import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import unnamed.StringDecoder;

public class ArchiveCleaner {

	public int deleteMatching( final File directory, final FilenameFilter filenameFilter ) {
		
		if( !directory.exists()) {
			return -1;
		}
		
		int numberOfFilesZipped = 0;		
		for( final Iterator<?> it=groupBatches( directory.listFiles( filenameFilter)).iterator(); it.hasNext(); ) {
			final ArchiveBatch batch = (ArchiveBatch) it.next();

			// skip batch matching current month
			if( batch.isCurrentMonth()) {
				continue;
			}
			
			// if file exists, pick another archive name
			File archiveFile = new File( directory, batch.buildName( null));
			// The fallback name comes from buildName with a sequence. If that name also exists,
			// the case is only logged and zipping still targets it.
			if( archiveFile.exists()) {				
				PerfLog.logAt( 20000, this, StringDecoder.decode( "") + batch.getYear() + "" + batch.getMonth() + StringDecoder.decode( "") + archiveFile + StringDecoder.decode( ""));
				archiveFile = new File( directory, batch.buildName( "")); //$NON-NLS-1$
				if( archiveFile.exists()) {
					PerfLog.logAt( 40000, this, StringDecoder.decode( "") + batch.getYear() + "" + batch.getMonth() + StringDecoder.decode( "") + archiveFile + StringDecoder.decode( ""));
				}
			}
				
			final List<File> filesToDelete = new ArrayList<File>();
			// Files are deleted only after zipDirectoryTo returns normally, so a zip failure
			// leaves every original in place. The count rises for each listed file whether or not
			// delete succeeds.
			try {
				// zip to archive and delete
				ZipArchive.zipDirectoryTo( directory.getAbsolutePath(), archiveFile.getAbsolutePath(), batch.getFileFilter(), filesToDelete);
				for( final Iterator<?> itFile=filesToDelete.iterator(); itFile.hasNext(); ) {
					final File fileToDelete = (File) itFile.next();
					numberOfFilesZipped++;
					fileToDelete.delete();
				}
			}
			catch( final ErrorCodeException e) {
				PerfLog.logAt( 40000, this, StringDecoder.decode( "") + e.getMessage());
			}
			catch( final IOException e) {
				PerfLog.logAt( 40000, this, StringDecoder.decode( "") + e.getMessage());
			}
			catch( final CheckedWrapperException e) {
				PerfLog.logAt( 40000, this, StringDecoder.decode( "") + e.getMessage());
			}
		}
		return numberOfFilesZipped;
	}
	
	protected ArchiveBatch parseBatch( final File file) throws CheckedWrapperException
	{
		final ArchiveBatch batch = new ArchiveBatch();
		final String name = file.getName(); // starts with YYYYMM
		// A name starting with 202303 gives year 2023 and month 3. Names shorter than six
		// characters, or with non-digits there, throw unchecked exceptions that the
		// CheckedWrapperException catch in groupBatches does not stop.
		final int year = Integer.parseInt( name.substring( 0, 4));
		final int month = Integer.parseInt( name.substring( 4, 6));
		batch.setMonth( month );
		batch.setYear( year );
		return batch;
	}

	public static void main( final String[] args ) {
		final ArchiveCleaner ac = new ArchiveCleaner();
		final int count = ac.purge( new File( StringDecoder.decode( "") ));
		System.out.println( StringDecoder.decode( "") + count );
	}

	protected Collection<ArchiveBatch> groupBatches( final File[] fileList ) {
		final Hashtable<String, ArchiveBatch> h = new Hashtable<String, ArchiveBatch>();

		for( int i = 0; i < fileList.length; i++ ) {
			final File file = fileList[ i ];
			try {
				final ArchiveBatch batch = parseBatch( file );
				ArchiveBatch actualBatch;
				// The first file of a year and month creates the batch kept in the table. Later
				// files only look it up by key and are added to it.
				if(( actualBatch = h.get( batch.getKey() )) == null ) {
					actualBatch = batch;
					h.put( actualBatch.getKey(), batch );
				}
				actualBatch.addFile( file );
			}
			catch( final CheckedWrapperException e ) {
				PerfLog.logAt( 40000, this, StringDecoder.decode( "") + file );
			}
		}

		// Hashtable values come back in no defined order, so batches are processed in arbitrary
		// order.
		return h.values();
	}

	public int purge( final File path ) {
		final WildcardFileFilter filter = new WildcardFileFilter();
		filter.addInclude( StringDecoder.decode( "") );
		return deleteMatching( path, filter );
	}
}
