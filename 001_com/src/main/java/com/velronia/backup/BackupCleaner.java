/*
 * Archives dated files by month. groupFiles buckets a directory's files into FileBatch objects
 * keyed by the year and month parsed from each file name. cleanDirectory then zips each batch
 * except the current month's into an archive named after that month, and deletes the files the
 * zipper puts in its output list. The one-argument cleanDirectory supplies a PatternFilenameFilter
 * with a single include pattern.
 */
package com.velronia.backup;

import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;
import com.velronia.util.PatternFilenameFilter;
import com.velronia.util.ZipArchiver;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import unnamed.StringDecoder;

public class BackupCleaner {
	

	/**
	 * The first batch parsed for a key becomes the holder, and later files with that key are
	 * appended to it. A file whose parse throws ConfigException is logged and left out. Hashtable
	 * values come back in no set order.
	 */
	protected Collection<FileBatch> groupFiles(File[] files) {
		Hashtable<String, FileBatch> hash = new Hashtable<String, FileBatch>();
		for (File file : files) {
			FileBatch parsed;
			try {
				parsed = parseBatch(file);
				FileBatch fb = hash.get(parsed.key());
				if (fb == null) {
					fb = parsed;
					hash.put(fb.key(), fb);
				}
				fb.addFile(file);
			} catch (ConfigException e) {
				Logger2.write(40000,this, StringDecoder.decode("")+ file);
			}
			
			
		}
		return hash.values();
	}
	
	/**
	 * Returns -1 when dir does not exist, otherwise the number of files listed for deletion across
	 * all archived batches.
	 */
	public int cleanDirectory(	File dir, FilenameFilter filter ) {
		if (!dir.exists()) return -1;
		int total = 0;
		Collection<FileBatch> fileBatches = groupFiles(dir.listFiles(filter));
		for (FileBatch fileBatch : fileBatches) {
			// Do not touch this batch if it is for the current month
			if (fileBatch.isCurrentMonth()) continue;
			
			File target = new File(dir, fileBatch.buildName(null));
			if (target.exists()) {
				// If the archive already exists, the clash is logged and the name is rebuilt with
				// an empty tag; a second clash is logged as well, and zipping still goes to
				// target.
				Logger2.write(20000,this, StringDecoder.decode("") + fileBatch.getYear() + "" + fileBatch.getMonth() + StringDecoder.decode("") + target +StringDecoder.decode(""));
				target = new File(dir, fileBatch.buildName(""));
				if (target.exists()) {
					Logger2.write(40000,this, StringDecoder.decode("") + fileBatch.getYear() + "" + fileBatch.getMonth() +StringDecoder.decode("")+ target +StringDecoder.decode(""));
				}
			}
			
			// zipDirectory fills del. Each entry adds to total before delete is called, so the
			// count reflects listed files rather than confirmed deletions. Any of the three
			// exceptions is logged and skips only this batch.
			List<File> del = new ArrayList<File>(); 
			try {
				ZipArchiver.zipDirectory(dir.getAbsolutePath(), target.getAbsolutePath(),fileBatch.nameFilter(),del);
				for (File file : del) {
					total ++;
					file.delete();
				}
			} catch (AppException e) {
				Logger2.write(40000,this, StringDecoder.decode("") + e.getMessage());
			} catch (IOException e) {
				Logger2.write(40000,this, StringDecoder.decode("") + e.getMessage());
			} catch (ConfigException e) {
				Logger2.write(40000,this, StringDecoder.decode("") + e.getMessage());
			}
		}
		return total;
	}


	public int cleanDirectory(File baseDirectory) {
		File dir = baseDirectory;
		PatternFilenameFilter filter = new PatternFilenameFilter();
		filter.addInclude(StringDecoder.decode(""));
		return cleanDirectory(dir, filter);
	}


	/**
	 * @param file File whose name starts with the year (4 digits) and month (2 digits)
	 * 
	 * 
	 * @return the batch for the file's year and month
	 * @throws ConfigException 
	 */
	protected FileBatch parseBatch(File file) throws ConfigException {
		// A name starting 201403 gives year 2014 and month 3. Names shorter than six characters,
		// or with non-digits there, throw unchecked exceptions from substring or parseInt rather
		// than ConfigException.
		FileBatch batch = new FileBatch();
		String name = file.getName();
		String yearStr = name.substring(0, 4);
		String monthStr = name.substring(4, 6);
		int year = Integer.parseInt(yearStr);
		int month = Integer.parseInt(monthStr);
		batch.setMonth(month);
		batch.setYear(year);
		return batch;
		
	}

	public static void main(String[] args) {
		BackupCleaner cleaner = new BackupCleaner();
		File dir = new File(StringDecoder.decode(""));
		int total = cleaner.cleanDirectory(dir);
		System.out.println(StringDecoder.decode("") + total);
	}
}
