package com.velronia.util;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlSettings;

import unnamed.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public abstract class ArchiveManager {
	
	public void archive() {
		try {
			File rootDir = getRootDir();
			File cacheDir = getCacheDir();
			
			File zipFile = new File(cacheDir, FileUtils.getPrefix() + StringDecoder.decode(""));
			
			// Only redo the archive when the existing one is missing or older than a day
			if ( isStale(zipFile) == false) {
				return;
			}
			
			// Archive
			try {
				ZipArchiver.extractFiltered(rootDir.getAbsolutePath(), zipFile.getAbsolutePath(), getFileFilter());
			}
			catch ( Exception e ) {
				Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			}
			
			
		}
		catch ( Throwable e ) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getClass().getName() + StringDecoder.decode("") + e.getMessage());
		}
		
	}
	
	private boolean isStale(File zipFile) {
		
		// Don't worry if file is not already created
		if ( ! zipFile.exists()) {
			return true;
		}
		
		long now = System.currentTimeMillis();
		
		if ( zipFile.lastModified() < now - 1000 * 60 * 60 * 24 ) {		// Before 24 hours
			return true;
		}
		
		// Its still okay to use the existing file
		return false;
		
	}

	protected boolean restoreEntry(File file, String path, boolean verify) {
		
		try {
			int val;
			
			if (( val = ZipArchiver.extractNamed(file.getAbsolutePath(), getRootDir().getAbsolutePath(), path)) != 1 ) {
				return false;
			}
			
			if ( verify == true ) {
				
				File newFile = new File(getRootDir(), path);
				
				InputStream i = null;
				try {
					i = new FileInputStream(newFile);
				
					XmlSettings settings = new XmlSettings(i);
					
					if ( settings.isLoaded() == true ) {
						Logger2.log(20000, this, StringDecoder.decode("") + path + StringDecoder.decode("") + file.getName());
						return true;
					}
					
					// Assume invalid, delete file and return false
					Logger2.log(20000, this, StringDecoder.decode("") + path + StringDecoder.decode("") + file.getName() + StringDecoder.decode(""));
					
					i.close();
					
					newFile.delete();
					
				}
				catch ( FileNotFoundException e ) {
					// Don't worry
					Logger2.log(20000, this, StringDecoder.decode("") + path + StringDecoder.decode("") + file.getName() + StringDecoder.decode(""));
					return false;
				}
				catch ( Throwable e ) {
					Logger2.log(20000, this, StringDecoder.decode("") + path + StringDecoder.decode("") + file.getName() + StringDecoder.decode("") + e.getClass().getName() + StringDecoder.decode("") + e.getMessage());
					return false;
				}
				finally {
					try {
						if ( i != null ) {
							i.close();	
						}
					}
					catch (IOException e) {	}
				}
			}
			else {
				Logger2.log(20000, this, StringDecoder.decode("") + path + StringDecoder.decode("") + file.getName());
				return true;
			}
			
			
		}
		catch (AppException e) {
			// Didn't work. Try next one.
			Logger2.log(30000, this, StringDecoder.decode("") + path + StringDecoder.decode("") + file.getName() + StringDecoder.decode("") + e.getMessage());
		}
		
		return false;
	}
	
	protected abstract FilenameFilter getFileFilter();

	protected File getCacheDir() {
		File cacheDir = new File(getRootDir(), StringDecoder.decode(""));
		
		if ( cacheDir.exists() == false ) {
			cacheDir.mkdirs();
		}
		
		return cacheDir;
	}
	
	protected String buildArchiveName( String fileName) {
		
		String fName = FileUtils.baseName(fileName);
		String fType = FileUtils.extension(fileName, false);
		String timeRaw = FileUtils.formatTimestamp(System.currentTimeMillis(), true);
		
		String time = timeRaw.replace(':', '_');
		
		return fName + "" + time + fType;
	}

	protected abstract File getRootDir();
	
	public boolean makeRoom( String fileName, boolean isForText) {
		
		
		FilenameFilter filter = new PatternFilenameFilter(StringDecoder.decode(""));
		
		File zipDir = getCacheDir();
		
		File[] entries = zipDir.listFiles( filter);
		
		// Sort entries, with the latest file first
		
		Arrays.sort(entries, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				return Long.compare(o2.lastModified(), o1.lastModified());
			}
		});
		
		
		// Let the file be copied out of all the zip files available
		
		File runtimeArea = getRootDir();
		File oldFile = new File(runtimeArea, fileName);
		if ( oldFile.exists() ) {
			// Move the existing file aside under a timestamped name
			if ( oldFile.renameTo(new File(getRootDir(), buildArchiveName(fileName))) == false ) {
				Logger2.log(40000, this, StringDecoder.decode("") + fileName + StringDecoder.decode(""));
				return false;
			}
		}
		
		for ( File entry : entries ) {
			
			// Run through all files and get a working file
			if ( restoreEntry(entry, fileName, isForText) == true ) {
				return true;
			}
		}
		
		return false;
		
		
		
	}

}
