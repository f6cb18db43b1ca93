package com.velronia.util;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.codes.PropertiesReader;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

// ===========================================================================================================
public abstract class FileFinder {
	

	//-----------------------------------------------------------------------------------------------------------
	protected abstract FilenameFilter createFilter();
	
	/** Zips up the files accepted by createFilter() in the base directory and stores them in the archive
	 * directory. The name of the zip file is built from the current date. The archiving is done only if
	 * the existing archive is stale */
	public void archiveFile() {
		try {
			
			File baseDir		= getBaseDir();
			File archiveDir	= getArchiveDir();
			
			String suffix = StringDecoder.decode("");
			
			// Check if it's time to back up the zip file. We back up the zip file only if 
			// most recent copy was older than a day.
			File targetFile = new File(archiveDir, FileUtils2.getDateStamp() + suffix);
			if (! isStale(targetFile)) {
				return;
			}

			try {
				// Zip up the files accepted by the filter
				ZipArchive.zipDirectoryFiltered(baseDir.getAbsolutePath(), targetFile.getAbsolutePath(), createFilter());
			}catch (Exception e) {
				PerfLog.logAt (40000, this, StringDecoder.decode("") + e.getMessage());
				return;
			}
			
		}catch (Throwable e) {
			PerfLog.logAt (40000, this, StringDecoder.decode("") + e.getClass().getName() + StringDecoder.decode("") + e.getMessage());
			return;
		}
	}

	/** Restores the given file from the most recent archive that contains it
	 * 
	 * @param fileName The file to restore
	 * @param validate Should we verify that the file we are recovering is a valid properties file?
	 * @return True if the file was restored */
	public boolean retrieveFile(String fileName, boolean validate) {

		FilenameFilter filter = new WildcardFileFilter(StringDecoder.decode(""));

		// Retrieve the list of most recent zip files
		File archiveD = getArchiveDir();
		
		File [] files = archiveD.listFiles(filter);  
		Arrays.sort(files, new Comparator<File>(){
			public int compare ( File o1, File o2 ) {
				return Long.compare ( o2.lastModified(), o1.lastModified() );
			}
		});
		
		// Find out if we have the required file? If yes, archive it
		File targetFile = new File(getBaseDir(), fileName);
		if (targetFile.exists()) {
			File toFile = new File(getBaseDir(), buildArchiveName(fileName));
			if (! targetFile.renameTo(toFile)) {
				PerfLog.logAt (40000, this, StringDecoder.decode("") + fileName + StringDecoder.decode(""));
				return false;
			}
		}
		
		for ( File file : files ) {
			if ( processFile (file, fileName, validate) ) {
				return true;
			}
		}
		return false;
	}

	protected abstract File getBaseDir();
	
	//-----------------------------------------------------------------------------------------------------------
	protected boolean processFile ( File file, String fileName, boolean validate ) {
		
		try {
			int rv = ZipArchive.extractZipEntry(file.getAbsolutePath(), getBaseDir().getAbsolutePath(), fileName);
			switch ( rv ) {
			case 1:
				// Make sure this is a valid configuration file
				if ( validate ) {
					File test = new File(getBaseDir(), fileName);
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(test);
						
						PropertiesReader sr = new PropertiesReader(fis);
						if ( sr.isValid() == false ) {
							PerfLog.logAt (20000, this, StringDecoder.decode("") + fileName + StringDecoder.decode("") + file.getName() + StringDecoder.decode(""));
							fis.close();
							test.delete();
						}else {
							PerfLog.logAt (20000, this, StringDecoder.decode("") + fileName + StringDecoder.decode("") + file.getName());
							return true;
						}
					}catch (FileNotFoundException fnfe) {
						PerfLog.logAt (20000, this, StringDecoder.decode("") + fileName + StringDecoder.decode("") + file.getName()  + StringDecoder.decode(""));
					}catch (Throwable e) {
						PerfLog.logAt (20000, this, StringDecoder.decode("") + fileName + StringDecoder.decode("") + file.getName() + StringDecoder.decode("") + e.getClass().getName() + StringDecoder.decode("") + e.getMessage());
					}finally {
						try {
							if (fis != null) {
								fis.close();							
							}
						}catch (IOException ioe) { /* IGNORE */ }
					}
				}else {
					PerfLog.logAt (20000, this, StringDecoder.decode("") + fileName + StringDecoder.decode("") + file.getName());
					return true;
				}
				break;
			default:
				return false;
			}
			
		}catch (ErrorCodeException e) {
			PerfLog.logAt (30000, this, StringDecoder.decode("") + fileName + StringDecoder.decode("") + file.getName() + StringDecoder.decode("") + e.getMessage());			
		}
		return false;
	}

	
	
	// -----------------------------------------------------------------------------------------------------------
	// This method returns true if the archive is stale. In this case it means that the zip file being
	// checked is missing or more than a day old
	private boolean isStale(File targetFile) {
		if (! targetFile.exists()) {
			return true;
		}else {
			if (targetFile.lastModified() < System.currentTimeMillis() - (24 * 60 * 60 * 1000)) {
				return true;
			}
		}
		return false;
	}

	/** Returns the archive directory used by this instance. Creates if necessary */
	protected File getArchiveDir() {
		File f = new File (getBaseDir(), StringDecoder.decode(""));
		if ( f.exists() == false ) {
			f.mkdirs();
		}
		return f;
	}

	//-----------------------------------------------------------------------------------------------------------
	protected String buildArchiveName ( String fileName ) {
		String shortFileName	= FileUtils2.getBaseName(fileName);
		String eExt			= FileUtils2.getExtension(fileName, false);
		String tsString		= FileUtils2.formatTimestamp(System.currentTimeMillis(), true);
		tsString = tsString.replace(':', '_');
		return shortFileName + "" + tsString + eExt;
	}
	
	
}
// ===========================================================================================================
