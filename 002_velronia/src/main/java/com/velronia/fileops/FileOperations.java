package com.velronia.fileops;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface FileOperations
{
    /** Make the given file writable. */
    public boolean setWritable(File file) throws IOException;

    /** Set the read-only attribute to the specified value. */
    public boolean setReadOnly(File file, boolean readOnly) throws IOException;

    /** Create a symbolic link to the target file. */
    public boolean linkFiles(File symb, File target);

    /**
     * Copy the source file to the destination file.
     * 
     * @param src - the source file
     * @param dest - the destination file
     * @return true if the file is copied successfully, false otherwise.
     */
    public boolean copyFile(File src, File dest);

    /**
     * Copy the source file to the target file. This method is similar to <code>copyFile</code> above except that it allows 
     * the caller to define whether or not to overwrite the target file.
     * 
     * @param src - the source file
     * @param dest - the destination file
     * @param overwrite - whether an existing target file is overwritten
     * @return true if the file is copied successfully, false otherwise.
     */
    public boolean copyWithOverwrite(File src, File dest, boolean overwrite);

    public boolean moveFile(File src, File dest);

    /**
     * Copy the given tree to the given output location. 
     * @param in - leaf or root to copy from
     * @param out - folder where the copy operation will take place.
     * @return true if the operation is successful.
     */
    public boolean copyTree(File in, File out) throws IOException;

    /**
     * Does this path refer to a root of a file system.
     * 
     * @param file - path to test.
     * @return true if this path refers to the root of the file system hierarchy
     */
    public boolean isRoot(File file);

    /**
     *  Does this path refer to a mount point. 
     * @param file - a mount point, or drive letter on Windows.
     * @return true if this path refers to an actual mount point
     */
    public boolean isMountPoint(File file);

    /**
     *  Does this path refer to an existing file?
     * @param file - path to file
     * @return true if this path refers to an existing file
     */
    public boolean exists2(File file);

    /**
     *  Does this path refer to an absolute path. 
     * @param file - path to file
     * @return true if this path is absolute
     */

    boolean isAbsolute(File file);

    /**
     * Is the given file writable.
     * @param file - the file to check.
     * @return true if the file is writable.
     */
    public boolean isWritable(File file);

    /**
     * Add the given text to the given file.
     */

    public boolean writeText(File file, String text) throws IOException;

    /**
     *  Return the canonical form of the given file.
     */
    public File getCanonical(File file);

    /**
     * The separator between the elements of the file path.
     * @return the platform specific file separator
     */
    public String getSeparator();

    /**
     * Is this node a file.
     * @param file - possible file.
     * @return true if this node is a file, false otherwise.
     */
    public boolean isFile(File file);

    /**
     * Is this a soft link a.k.a symbolic link.
     * @param file - possible soft link
     * @return true if the given file is a soft link
     */
    public boolean isLink(File file);

    /**
     * Is this the same alias of the given file?
     * @param file - the given file
     * @param alias - possible alias
     * @return true if the given are alias of each other.
     */
    public boolean isSameFile(File file, File alias);

    /**
     * Is the given file a directory.
     */
    public boolean isDirectory(File file);

    /**
     * Is the given directory empty.
     * 
     * @param file - the file to check.
     * @return true if the given file is an empty directory.
     */
    public boolean isEmpty(File file);

    /**
     * Return the size of the file.
     * @param file - the file
     * @return the length of the file
     */
    public long getSize(File file);

    /**
     * The time that the given file was last modified.
     * @param file - the file
     * @return the time that the file was last modified
     */
    public long getLastModified(File file);

    /**
     * The space left on the partition on which the path is a reference.
     * 
     * @param file - the file
     * @return the available space in bytes
     */
    public long getFreeSpace(File file);

    /**
     * Delete the given file.
     * @return true if the utility ran without error.
     */
    public boolean delete(File file) throws IOException;

    /**
     * Delete the given file. If this is a directory, its content is deleted as well.
     * @return true if the utility ran without error.
     */
    public boolean deleteRecursively(File file) throws IOException;

    /**
     * Make the path if it does not already exist. 
     */
    public default void mkdirs2(File paths) {
        paths.mkdirs();
    }

    /**
     * List all files that match the given search expression.
     * @param dir - top level directory from which the search is to start.
     * @param search - the search expression.
     * @return the matching files
     */
    public List<File> listFiles(File dir, String search);

    /** 
     * Does this file has the indicated extension.
     * @param file - to check.
     * @param ext - the extension to check.
     * @return true if the file path ends with the given extension. 
     */
    public boolean hasExtension(File file, String ext);

    /**
     * Create the file at the indicated the path.
     * @param file - to create
     * @return true if the file was created.
     */
    public boolean createNewFile(File file) throws IOException;

    /**
     * Move the given file to the trash.
     */
    public boolean moveToTrash(File file) throws IOException;

    /**
     * This method counts and returns the number of occurrence of 
     * the given string in the given file.
     * 
     * @param file - the file to search on.
     * @param search - the string to count.
     * @return the number of occurrences of the given string in the given file
     */
    public int countMatches(File file, String search);

}
