/*
 * Provides the java.io-based file operations: moves with a rename-then-copy fallback, append
 * merges, stream copies, platform commands for access flags and thin wrappers over File queries.
 * mergeFile, move and moveFile form one chain, in which mergeFile either appends or delegates to
 * move, and move calls moveFile with copying enabled, which may in turn call copyContents. The
 * only state is lastError, which copyContents sets on failure and getLastError reports. Many
 * remaining methods return fixed values instead of inspecting the file.
 */
package com.velronia.files;

import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import w.u.z.w.u.C;

public class DefaultFileOperations extends FileHelper implements FileOperations {
	/**
	 * Holds the message of the latest copyContents IOException; it is never cleared, so it can
	 * outlive a later successful copy.
	 */
	private String lastError;
/**
	 *  Moves a file without regard to the modification time of the file.
	 *
	 *  If the target exists already, the source is appended to it.
	 */

	public boolean mergeFile( File fileSource, File fileTarget) {
		// A missing target turns the merge into a plain move (rename, retry, then copy); otherwise
		// the source bytes are appended to the existing target and the source is removed.
		if( fileTarget.exists() == false) {
			return this.move( fileSource, fileTarget);
		} else {
			try {
				// The output stream is opened in append mode, so existing target content is kept
				// and the source follows it.
				FileUtils2.copyToStream( fileSource, new FileOutputStream( fileTarget, true));
				fileSource.delete();
				return true;
			} catch( Exception e) {
				Logger2.log( 40000, "", unnamed.L.m("") + fileSource.toString() + unnamed.L.m("") + fileTarget.toString() + unnamed.L.m("") + e.getMessage());
				return false;
			}
		}
	}

	/**
	 *  This method moves a file to a new location. Where the
	 *  filesystem level move fails and copying is enabled, the move
	 *  is retried and then a copy operation is performed.
	 */

	public boolean moveFile( File source, File target, boolean enableCopy) {

		// If the source and the target are the same file then
		// return true right away
		if( source.equals( target) == true) {
			return true;
		}

		// The length is read before the rename because the source path no longer exists
		// afterwards; for example, a 4096-byte source whose target then reports 0 bytes makes the
		// method return false even though the rename happened.
		long length = source.length();
		if( source.renameTo( target)) {
			if( target.length() != length) {
				Logger2.log( 40000, this, unnamed.L.m("") + FileUtils2.formatSize( length) + unnamed.L.m("") + FileUtils2.formatSize(target.length()));
				return false;
			}
			return true;
		}

		// Only the first rename is length-checked; the retried rename and the copy fallback return
		// true without comparing sizes.
		if( enableCopy) {
			// Retry once after a short pause, then fall back to copying
			try {
				// An interrupt during the pause is swallowed and the retry still runs.
				Thread.sleep( 1000L);
			} catch( InterruptedException e) {
			}

			if( source.renameTo( target)) {
				return true;
			}

			// The source is deleted only after a complete copy, so a failed copy leaves the source
			// in place and the method returns false.
			if( copyContents( source, target)) {
				source.delete();
				return true;
			}
		}

		return false;
	}

	public boolean copyContents( File source, File target) {
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream( source);
			// FileOutputStream without the append flag truncates an existing target before the
			// copy starts.
			out = new FileOutputStream( target);

			// Read-write in
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at end of stream, which ends the loop; each pass writes exactly the
			// bytes read, up to 4096.
			while ((len = in.read(buf)) > 0)  {
				out.write( buf, 0, len);
			}
		} catch( IOException e) {
			// Recording the message lets callers obtain a reason through getLastError after a
			// false result.
			this.lastError = e.getMessage();
			Logger2.log( 40000, this, unnamed.L.m("") + source + unnamed.L.m("") + target + unnamed.L.m("") + e.getMessage());
			return false;
		} finally {
			// Both streams are closed independently, and close errors are ignored, so a failure
			// closing the input still lets the output be closed.
			if( in != null) {
				try {
					in.close();
				} catch( IOException e) {
					;
				}
			}

			if( out != null) {
				try {
					out.close();
				} catch( IOException e) {
					;
				}
			}
		}

		return true;
	}

	public boolean isTemporary(File source) throws IOException {
		return false;
	}

	public boolean isSameFile(File source, File target) {
		return false;
	}

	public boolean unlockFile(File file) throws IOException {
		// On Solaris a true result means only that the external command was launched; the process
		// is neither waited on nor checked for its exit status. Other platforms always get false.
		if( PlatformInfo.isSolaris()) {
			try {
				String[] cmd = { unnamed.L.m(""), unnamed.L.m(""), file.getAbsolutePath()};
				Runtime.getRuntime().exec( cmd);
				return true;
			} catch( Exception e) {
				return false;
			}
		}

		return false;
	}

	public boolean makeReadOnly(File file) throws IOException {
		if( PlatformInfo.isSolaris()) {
			try {
				String[] cmd = { unnamed.L.m(""), unnamed.L.m(""), file.getAbsolutePath()};
				Runtime.getRuntime().exec( cmd);
				return true;
			} catch( Exception e) {
				return false;
			}
		}

		return false;
	}

	public boolean makeWritable(File file) throws IOException {
		if( PlatformInfo.isSolaris()) {
			try {
				String[] cmd = { unnamed.L.m(""), unnamed.L.m(""), unnamed.L.m(""), file.getAbsolutePath()};
				Runtime.getRuntime().exec( cmd);
				return true;
			} catch( Exception e) {
				return false;
			}
		}

		return false;
	}

	public boolean isLocked(File file) throws IOException {
		return false;
	}

	public boolean matchesName(File file, String filterName) throws IOException {
		return false;
	}

	public int compareName(File file1, String file2) {
		return -1;
	}

	public boolean copyFile(File source, File target) throws IOException {
		return false;
	}

	public long getTimestamp(File file) {
		return file.lastModified();
	}

	public boolean isAccessible(File file) {
		// tryOpen returns null both on a successful read-write open and when the file does not
		// exist, so a missing file counts as accessible.
		return new FileDiagnostics().tryOpen(file) == null;
	}

	public boolean isExcluded(File file, String exclusionList) {
		return false;
	}

	public boolean canWrite(File file) {
		return true;
	}

	public boolean canRead(File file) {
		return true;
	}

	public boolean canDelete(File file) {
		return true;
	}

	public boolean isSymbolicLink(File file) {
		return false;
	}

	public boolean isLinked(File file) {
		return false;
	}


	public boolean isDirectory(File file) {
		return file.isDirectory();
	}

	public boolean isFile(File file) {
		return file.isFile();
	}

	public boolean isHidden(File file) {
		return file.isHidden();
	}

	public long getLastModified(File file) {
		return file.lastModified();
	}

	public long getModificationTime(File file) {
		return file.lastModified();
	}

	public List<File> listFiles( File parent, String filter) {
		C filtre = new C( filter);
		File[] files = parent.listFiles((FileFilter) filtre);
		// File.listFiles returns null when the parent is not a directory or cannot be read, and
		// that null is returned to the caller instead of an empty list.
		if( files == null) {
			return null;
		}

		// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
		// remove entries.
		return Arrays.asList(files);
	}

	public boolean setReadOnly(File f, boolean readOnly) {
		// Null or missing files give false; for an existing file the result is true whatever
		// setReadOnly or setWritable reports.
		if( f == null) return false;
		if( f.exists() == false) return false;

		if( readOnly) {
			f.setReadOnly();
		} else {
			f.setWritable( true);
		}

		return true;
	}

	public boolean move(File source, File target) {
		// Copying is always enabled here, so a move across file systems falls back to
		// copy-and-delete.
		return moveFile( source, target, true);
	}

	private final static String EMPTY = "";

	public String getLastError() {
		return this.lastError;
	}
}
