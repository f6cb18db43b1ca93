/*
 * Collects the files of one year and month, which ArchiveCleaner fills in through setYear,
 * setMonth and addFile. It then supplies the grouping key, a filename filter limited to exactly
 * its files, the archive file name, and whether it falls in the current month.
 */
package com.velronia.archive;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.StringDecoder;

public class ArchiveBatch {
	private int month;
	private List<File> files = new ArrayList<File>();
	private int year;
	public int getMonth() {
		return month;
	}
	public void printInfo() {
		System.out.println( year + StringDecoder.decode( "") + month + StringDecoder.decode( "") + files.size() + StringDecoder.decode( "") + buildName( null) + StringDecoder.decode( "") + isCurrentMonth());
	}
	public void setYear( final int year ) {
		this.year = year;
	}
	public String getKey() {
		return "" + year + "" + month ; //$NON-NLS-1$ //$NON-NLS-2$
	}
	public int getYear() {
		return year;
	}
	public void addFile( final File file ) {
		files.add( file );
	}
	public FilenameFilter getFileFilter() {
		// Names are copied when the filter is built, so files added afterwards are not matched.
		// The directory argument is ignored, so only the bare name counts.
		final Set<String> matchSet = new HashSet<String>();
		for( final Iterator<?> it=files.iterator(); it.hasNext(); ) {
			final File f =  (File) it.next();
			matchSet.add( f.getName());
		}
		return new FilenameFilter() {
			@Override
			public boolean accept( final File dir, final String name )
			{
				return matchSet.contains( name);
			}
		};
	}
	public String buildName(final String seq) {
		// A null or empty seq yields the name without a sequence part. In both forms the month
		// goes through FileUtils2.padNumber with width 2.
		if( seq == null || seq.isEmpty()) {
			return "" + year + "" + FileUtils2.padNumber( month, 2) + StringDecoder.decode( "");
		}
		return "" + year + "" + FileUtils2.padNumber( month, 2) + ""+ seq + StringDecoder.decode( "");
	}
	public boolean isCurrentMonth() {
		final Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeInMillis( System.currentTimeMillis());
		final int currYear = cal.get( Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January is 0. Adding 1 makes it comparable with the
		// 1-12 month parsed from file names.
		final int currMonth = cal.get( Calendar.MONTH) + 1;
		return year == currYear && month == currMonth ? true : false;
	}
	public void setMonth( final int month ) {
		this.month = month;
	}
	public List<File> getFiles() {
		return files;
	}
}
