package com.velronia.files;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 *  This interface declares the basic file operations necessary to manipulate
 *  files. Implementations provide the behaviour suitable to their environment.
 *
 *  Where a method returns false or null, a diagnostic message may be
 *  available through getLastError().
 */

public interface FileOperations {
	/**
	 * Sets or clears the read-only flag of a file.
	 * @param target  Binary file object
	 * @param readOnly value of the read only flag
	 */
	public boolean setReadOnly(File target, boolean readOnly) throws IOException;

	/**
	 *  Removes a file.
	 */
	public void removeFile( File file);

	/**
	 * Copies one file to another.
	 * @param source Binary file
	 * @param target Binary file
	 */
	public boolean copyFile( File source, File target) throws IOException;

	/**
	 * Checks a "temporary" attribute.
	 * @param source  Binary file object
	 */
	public boolean isTemporary( File source) throws IOException;

	/**
	 * Moves a file from a source to target.
	 * @param source Binary file object
	 * @param target Binary file object
	 */
	public boolean move( File source, File target);

	/**
	 * Copies all the contents of one file to another.
	 * @param source Binary file object
	 * @param target Binary file object
	 */
	public boolean copyContents( File source, File target);

	/**
	 * Move a source to target, optionally allowing copy and delete.
	 * @param source Binary file object
	 * @param target Binary file object
	 * @param copy whether a copy may be used when the move fails
	 */
	public boolean moveFile( File source, File target, boolean copy);

	/**
	 * Compares the file name to one provided
	 */
	public int compareName( File source, String name);

	/**
	 * Checks whether two files point to the same file.
	 * @param source Binary file object
	 * @param target Binary file object
	 */
	public boolean isSameFile( File source, File target);

	/**
	 * Determines if a file is hidden.
	 */
	public boolean isHidden( File source);

	/**
	 * Checks whether a file is excluded by a filter.
	 * @param source  Binary file object
	 */
	public boolean isExcluded( File source, String filter);

	/**
	 * Enumerate all files contained within a particular folder.
	 */
	public List<File> listFiles( File parent, String filter);

	/**
	 * Resolves the file matching a particular name.
	 */
	public File resolveTarget( File filter);

	/**
	 * Checks whether the file is accessible or not.
	 * @param source  Binary file object
	 */
	public boolean isAccessible( File source);

	/**
	 * Returns the last modification time.
	 * @param source  Binary file object
	 */
	public long getLastModified( File source);

	/**
	 * Returns the modification time.
	 * @param source  Binary file object
	 */
	public long getModificationTime( File source);

	/**
	 * Returns the time stamp.
	 * @param source  Binary file object
	 */
	public long getTimestamp( File source);

	/**
	 * Determines if the file is readable.
	 * @param source  Binary file object
	 */
	public boolean canRead( File source);

	/**
	 * Determines if the file is writable.
	 * @param source  Binary file object
	 */
	public boolean canWrite( File source);

	/**
	 * Determines if the file can be deleted.
	 * @param source  Binary file object
	 */
	public boolean canDelete( File source);

	/**
	 * Returns file system specific indication if a path is
	 * a symbolic link or not.
	 * @param file  Binary file object
	 */
	public boolean isSymbolicLink(File file);

	/**
	 * Returns whether a path is a directory.
	 * @param source  Binary file object
	 */
	public boolean isDirectory( File source);

	/**
	 * Returns whether a path is a regular file.
	 * @param file  Binary file object
	 */
	public boolean isFile(File file);

	/**
	 * Returns whether a path is linked.
	 * @param source  Binary file object
	 */
	public boolean isLinked( File source);

	/**
	 * Checks whether the file is locked or not.
	 * @param file  Binary file object
	 */
	public boolean isLocked( File file) throws IOException;

	/**
	 * Moves the source to the target, appending it if the target exists.
	 * @param source  Binary file object
	 * @param target  Binary file object
	 */
	public boolean mergeFile( File source, File target);

	/**
	 * Sets the file as accessible.
	 * @param source  Binary file object
	 */
	public boolean unlockFile( File source) throws IOException;

	/**
	 * Sets the file as read-only.
	 * @param source  Binary file object
	 */
	public boolean makeReadOnly( File source) throws IOException;

	/**
	 * Sets the file as writable.
	 * @param source  Binary file object
	 */
	public boolean makeWritable( File source) throws IOException;

	/**
	 * Checks a file against a filter.
	 */
	public boolean matchesName( File source, String filter) throws IOException;

	/**
	 *  In the event a method returns false or null, a diagnostic
	 *  indication of what went wrong can be made available.
	 */
	public String getLastError();
}
