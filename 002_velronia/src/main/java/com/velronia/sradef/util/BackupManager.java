package com.velronia.sradef.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.ZipArchive;
import com.velronia.perflog.PerfLog;
import com.velronia.pool.ConnectionPool;
import com.velronia.sradef.procedures.DatabaseProcedures;

import unnamed.StringDecoder;

/**
 * Creates a ZIP file for backup purpose from the supplied files and,
 * optionally, the database.
 */
public class BackupManager {

	/**
	 * Copies the files into a temporary folder, zips it and removes it
	 * @param files Files to back up
	 * @param excludes Files or folders to leave out
	 * @param outpath Output folder
	 * @param isBackupDatabase Whether the database is exported too
	 */
	public void backup(final List<File> files, final List<File> excludes, 
			String outpath, boolean isBackupDatabase) {

		String tmpdir = StringDecoder.decode("");
		File _outPath = new File(outpath);
		if (!_outPath.exists()) {
			_outPath.mkdir();
		}
		File tmpDirWrk = new File(tmpdir);
		if (!tmpDirWrk.exists()) {
			tmpDirWrk.mkdir();
		}
		
		if (isBackupDatabase) { 
			// Dump database into a file
			exportDatabase(tmpdir + FileUtils2.FILE_SEPARATOR + StringDecoder.decode(""));
		}
		
		FileFilter fileFilter = null;
		if (excludes != null && excludes.size() > 0) {
			fileFilter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					for (int i = 0; i < excludes.size(); i++) {
						if (excludes.get(i).isDirectory()) {
							if (pathname.getParentFile().equals(excludes.get(i))) {
								return false;
							}
						} else {
							if (pathname.equals(excludes.get(i))) {
								return false;
							}
						}
					}
					return true;
				}};
		}
		
		
		// Copy all sources into the temporary folder
		for (int i = 0; i < files.size(); i++) {
			try {
				FileUtils2.copyDirectory(files.get(i), 
						new File(tmpdir + FileUtils2.FILE_SEPARATOR + files.get(i)), 
						fileFilter, true);
			} catch (IOException e) {
				PerfLog.logAt(40000, this, 
						StringDecoder.decode("") 
						+ e.getMessage(), e);
			}
		}
		
		zipDirectory(tmpdir, _outPath.getName() + FileUtils2.FILE_SEPARATOR + FileUtils2.currentTimestamp() 
				+ StringDecoder.decode(""));
		
		// Cleanup
		if (!FileUtils.deleteTree(tmpDirWrk)) {
			PerfLog.logAt(40000, this, StringDecoder.decode(""));
		}
	}


	/**
	 * Runs the export for every table of the database, one at a time
	 * @param c
	 */
	private void dumpTables(Connection c) {
		try {
			DatabaseProcedures dbSource = new DatabaseProcedures();
			List<String> allTables = dbSource.listNames(c);
			for (int i = 0; i < allTables.size();) {
				String tableName = allTables.get(i++);
				dbSource.runWithNames(c, "", tableName);
			}
		} catch (SQLException e) {
			PerfLog.logAt(40000, this, 
					StringDecoder.decode("") 
					+ e.getMessage(), e);
		}
	}
	
	/**
	 * Creates a ZIP file 
	 * @param source
	 * @param target
	 */
	private void zipDirectory(String source, String target) {
    	try {
    		ZipArchive a = new ZipArchive(target, true);
        	a.setTrackAddedFiles(true);		
        	a.setUseRelativePaths(true);
        	a.setBasePath(source);
    		a.addDirectory(source, new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name != null && (name.equals(StringDecoder.decode("")) || name.equals(""))) {
						return false;
					}
					return true;
				}});
    		a.closeArchive();
		} catch (ErrorCodeException ece) {
			ece.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Exports the database into the specified folder
	 * @param exportPath
	 */
	private void exportDatabase(String exportPath) {
		Connection c;
		try {			
			c = ConnectionPool.getInstance().getConnection();
		} catch (SQLException e1) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e1.getMessage());
			return;
		}
		
		File databaseDir = new File(exportPath);
		if (!databaseDir.exists()) {
			if (!databaseDir.mkdirs()) {
				PerfLog.logAt(40000, this, 
						StringDecoder.decode(""));				
				return;
			}
		}

		try {
			dumpTables(c);
			DatabaseProcedures dbSource = new DatabaseProcedures();
			dbSource.runWithName(c, databaseDir.getAbsolutePath());
		} catch (SQLException e) {
			PerfLog.logAt(40000, this, 
					StringDecoder.decode("") 
					+ e.getMessage(), e);
		} finally {
			ConnectionPool.getInstance().releaseConnection(c);
		}
	}
}
