/*
 * Holds the files sharing one year and month. It supplies the key groupFiles buckets on, the
 * archive name cleanDirectory writes to, and a filter that matches exactly these files for
 * zipping.
 */
package com.velronia.backup;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.StringDecoder;

public class FileBatch {

	private int month;
	private List<File> files = new ArrayList<File>();
	private int year;

	/**
	 * The names are copied into a set when this is called, so files added afterwards are not
	 * matched. Acceptance ignores the directory and compares bare names.
	 */
	public FilenameFilter nameFilter() {
		final Set<String> names = new HashSet<String>();
		for ( File file : files) {
			names.add(file.getName());
		}
		FilenameFilter ff = new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				return names.contains(name);
			}
		};
		return ff;
	}
	/**
	 * Year and month are joined without padding, so 2014 and 3 give 20143.
	 */
	public String key() {
		return year + "" + month;
	}

	public boolean isCurrentMonth() {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int thisYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (March is 2), so 1 is added to match the 1-12 month parsed
		// from file names. The default time zone decides the current month.
		int thisMonth = calendar.get(Calendar.MONTH) + 1 ;
		if (year == thisYear && month == thisMonth) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A null or empty tag yields the same name; otherwise the tag follows the padded month.
	 */
	public String buildName(String tag) {
		if (tag == null || tag.isEmpty() ) {
			return year +"" +FileUtils2.padNumber(month,2) + StringDecoder.decode("");
		} else {
			return year +"" +FileUtils2.padNumber(month,2) + "" + tag +StringDecoder.decode("");
		}
		
	}
	public int getYear() {
		return year;
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public List<File> getFiles() {
		return files;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public void addFile(File file) {
		this.files.add(file);
	}
	public int getMonth() {
		return month;
	}
	public void printInfo() {
		System.out.println(year + StringDecoder.decode("") + month+StringDecoder.decode("")+files.size()+StringDecoder.decode("")+buildName(null)+StringDecoder.decode("")+isCurrentMonth());
	}
	
	public void setYear(int year) {
		this.year = year;
	}
}
