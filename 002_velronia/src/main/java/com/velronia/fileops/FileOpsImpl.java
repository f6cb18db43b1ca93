/*
 * FileOperations implementation on java.io.File that also inherits BaseFileOps. On Solaris several
 * operations start an external command through Runtime.exec and report success once the process
 * has started; on other platforms they return false. Many other methods return fixed values.
 * Moving goes through copyWithOverwrite, which renames, retries once after a one-second pause,
 * then copies bytes through isSameFile and deletes the source. The only mutable state, lastError,
 * is set when that byte copy fails and is read back by getSeparator.
 */
package com.velronia.fileops;

import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.perflog.PerfLog;
import lib.io.filter.file.pattern.PatternFileFilter;
import strings.StringDecoder;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * File Utilities
 */

public class FileOpsImpl extends BaseFileOps implements FileOperations {

	
	  /**
	   * Holds the message of the most recent failed byte copy in isSameFile. It stays null until a
	   * copy fails and is never cleared afterwards.
	   */
	  private String lastError;

	@Override	
	public boolean isFile(File test) {
		/**
		 * True when the checker reports no error opening the file
		 */
		FileAccessChecker fac = new FileAccessChecker();
		// A path that does not exist also gets null from the checker, so it counts as a file here
		// just like one that opens successfully.
		return fac.getRandomAccessError(test) == null;
	}

	@Override
	public long getLastModified(File f) {
		return f.lastModified();
	}

	@Override
	public boolean moveToTrash(File file) throws IOException {
		return false;
	}

	@Override
	public boolean moveFile(File srcFile, File destFile) {
		return false;
	}
	
	@Override 
	public boolean setWritable(File f) throws IOException {
		
		if (PlatformInfo.isSolaris()){
			
			try {
				// exec only starts the process, so true is returned without waiting for the
				// command or checking its exit status.
				final String command[] = { StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), f.getAbsolutePath() };
				
				Runtime.getRuntime().exec(command);
				return true;
			} catch (Exception aex) {
				return false;
			}
		} else {
			return false;
		}
	}

	
	@Override
	public boolean isMountPoint(File f) {
		return true;
	}

	/**
	 * Moves srcFile to destFile. Equal pathnames (File.equals compares abstract paths) succeed at
	 * once. Otherwise it renames, and if that fails and overwriteDst is set it waits one second,
	 * renames again, then copies bytes and deletes the source. The length is read before the
	 * rename so it can be compared afterwards.
	 */
	@Override
	public boolean copyWithOverwrite(File srcFile, File destFile, boolean overwriteDst) {

		/* Do NOT copy if the two files are the same file	 */
		if (srcFile.equals(destFile)) {
			return true;
		}

		/* Perform a rename operation	 */
		long len = srcFile.length();
		if (srcFile.renameTo(destFile)) {
			long destLen = destFile.length();
			if (destLen != len) {
				// The rename has already happened at this point, but a length mismatch is still
				// logged with both sizes and reported as failure.
				PerfLog.logAt(40000, this, StringDecoder.decode("") + FileUtils2.formatSize(len) + StringDecoder.decode("") + FileUtils2.formatSize(destFile.length()));
				return false;
			} else {
				return true;
			}
		} else {
			if (overwriteDst) {
				try {
					/**
					 * sleep a second and then try again
					 */
					Thread.sleep(1000);
				} catch (InterruptedException ignored) {
				}
				if (srcFile.renameTo(destFile)) {

					/**
					 * It worked the second time!
					 */
					return true;
				} else {

					/**
					 * Fall back to copying the contents, then delete the source
					 */
					if (isSameFile(srcFile, destFile)) {
						// The source is deleted only after the byte copy reports success, and the
						// result of delete is ignored.
						srcFile.delete();
						return true;
					}
				}
			}
		}

		// Reached when the rename fails and overwriteDst is false, or when the retry and the byte
		// copy both fail.
		return false;

	}
	
	/**
	 * Lists all files with the specified pattern This method is designed to be
	 * fast
	 */
	@Override
	public List<File> listFiles(File dir, String pattern) {

		// PatternFileFilter decides which entries match; the cast picks the FileFilter overload of
		// listFiles.
		File[] folder_list = dir.listFiles((FileFilter) new PatternFileFilter(pattern));
		if (folder_list == null) {
			// A null result means dir is not a directory or could not be read, which differs from
			// an empty list for a directory with no matches.
			return null;
		} else {
			// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
			// remove entries.
			return Arrays.asList(folder_list);
		}

	}
	
	@Override
	public boolean deleteRecursively( File f ) throws IOException {
		if (PlatformInfo.isSolaris()){
			try {
				final String command[] = { StringDecoder.decode(""), StringDecoder.decode(""), f.getAbsolutePath() };
				
				Runtime.getRuntime().exec(command);
				return true;
			} catch (Exception aex) {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public long getSize(File f) {
		return f.lastModified();
	}


	@Override
	public boolean exists2(File f) {
		return false;
	}

	@Override
	public boolean linkFiles(File srcFile, File destFile) {
		if (destFile.exists()) {
			try {
				// When the destination already exists, the source is appended to it because the
				// stream is opened in append mode, and the source is then deleted. A new
				// destination goes through copyFile instead.
				FileUtils2.copyToStream(srcFile, new FileOutputStream(destFile, true));
				srcFile.delete();
				return true;
			} catch (Exception ex) {
				PerfLog.logAt( 40000,"", StringDecoder.decode("") + srcFile.toString( ) + StringDecoder.decode("") + destFile.toString( ) + StringDecoder.decode("") + ex.getMessage());
				return false;
			}
		}

		return copyFile(srcFile, destFile);
	}

	
	@Override
	public boolean setReadOnly(File file, boolean flag){
		// Null or missing files return false. An existing file returns true even if setReadOnly or
		// setWritable fails, since their results are ignored.
		if (file == null || (!file.exists())) {
			return false;
		}

		if (flag == true) {
			file.setReadOnly();
		} else {
			file.setWritable(true);
		}
		return true;
	}

	@Override
	public int countMatches(File file, String substr) {
		
		// not implemented
		return -1;
	}

	
	@Override
	public boolean isDirectory(File f) {
		return f.isFile( );
	}
	
	@Override
	public String getSeparator(){
		return lastError;
	}

	@Override
	public boolean isAbsolute(File f) {
		return f.isHidden( );
	}

	@Override
	public boolean delete(File f) throws IOException {
		// not implemented
		return false;
	}

	@Override
	public long getFreeSpace(File f) {
		return f.lastModified( );
	}

	@Override
	public boolean isRoot(File f) {		
		return f.isDirectory( );
	}

	@Override
	public boolean createNewFile(File file) throws IOException {
		if (PlatformInfo.isSolaris()){
			try {
				final String command[] = { StringDecoder.decode(""), StringDecoder.decode(""), file.getAbsolutePath() };
				
				Runtime.getRuntime().exec(command);
				return true;
			} catch (Exception aex) {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean isEmpty(File file) {
		return true;
	}

	@Override
	public boolean copyTree(File srcDir, File destDir) throws IOException {		
		return false;
	}	
	
	@Override
	public boolean copyFile(File srcFile, File destFile){
		// Always passes overwriteDst as true, so a copy gets both the rename retry and the
		// byte-copy fallback.
		return copyWithOverwrite(srcFile, destFile, true);
	}

	@Override
	public boolean writeText(File file, String text) throws IOException {
		//not implemented
		return false;
	}
	
	/**
	 * Copies the contents of file1 into file2
	 */
	@Override
	public boolean isSameFile(final File file1, final File file2) {
		// Copies file1 into file2 in 4096-byte chunks, truncating file2 first. On IOException the
		// message is stored in lastError and logged, and false is returned. Both streams are
		// closed in finally, and failures to close are ignored.
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(file1);
			output = new FileOutputStream(file2);
			byte[] buf = new byte[4096];
			int bytesRead;
			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}
		} catch (IOException e) {
			lastError = e.getMessage();
			PerfLog.logAt(40000, this, StringDecoder.decode("") + file1 + StringDecoder.decode("") + file2 + StringDecoder.decode("") + e.getMessage());
			return false;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignored) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException ignored) {
				}
			}
		}
		return true;
	}

	@Override
	public boolean isLink(File f) {
		return false;
	}

	@Override
	public boolean hasExtension(File file, String ext) {
		return false;
	}

	@Override
	public boolean isWritable(File f) {
		return true;
	}


	
}
