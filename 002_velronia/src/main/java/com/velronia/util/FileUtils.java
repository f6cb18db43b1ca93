package com.velronia.util;

import com.velronia.fileops.FileInspector;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import unnamed.StringDecoder;

/**
 * A collection of static utility methods for finding and managing files and directories.
 * <p>
 * These methods operate on directories recursively.  They walk directory trees, counting
 * files, summing sizes, and deleting entire subtrees.  They also support filtering by
 * date and name.
 * </p>
 * <p>
 * <b>Limitations —</b>
 * </p>
 * <ul>
 *   <li>All directory-walking methods use Java recursion.  Very deeply nested directory
 *       trees may cause a {@link StackOverflowError}.</li>
 *   <li>{@link java.io.FilenameFilter} is used in some methods (e.g.,
 *       {@link #deleteTreeNamed(File,FilenameFilter)}) while {@link java.io.FileFilter}
 *       is used in others ({@link #modifiedFilter(long,int)}, {@link #deleteTreeFiltered(File,FileFilter)}).
 *       There is some duplication between these two filter families.</li>
 * </ul>
 *
 * <h2>Method Summary</h2>
 * <table>
 *   <caption>{@link FileUtils} method categories</caption>
 *   <tr><th>Category</th><th>Methods</th></tr>
 *   <tr>
 *     <td>Directory copying</td>
 *     <td>{@link #copyDirectory(File,File,java.util.List)} and its private helper
 *         {@code copyEntry}</td>
 *   </tr>
 *   <tr>
 *     <td>File and directory counting</td>
 *     <td>{@link #countFiles(File,boolean,FilenameFilter)},
 *         {@link #summarize(File,FilenameFilter,boolean)},
 *         {@link #summarizeTopLevel(File,FilenameFilter)},
 *         {@link #summarizeWithSkip(File,FilenameFilter,boolean,FileAcceptor)},
 *         {@link #totalSize(File,FilenameFilter)}</td>
 *   </tr>
 *   <tr>
 *     <td>Directory listing and sorting</td>
 *     <td>{@link #listNames(File,String)}, {@link #listSubdirectoryPaths(File,String,String)},
 *         {@link #sortFiles(File[])}, {@link #writeListing(File,OutputStream)}</td>
 *   </tr>
 *   <tr>
 *     <td>Deletion</td>
 *     <td>{@link #deleteTree(File)}, {@link #deleteTreeNamed(File,FilenameFilter)},
 *         {@link #deleteTreeFiltered(File,FileFilter)}</td>
 *   </tr>
 *   <tr>
 *     <td>Filtering</td>
 *     <td>{@link #modifiedFilter(long,int)}</td>
 *   </tr>
 *   <tr>
 *     <td>Ancestor discovery</td>
 *     <td>{@link #findExistingAncestor(File)}</td>
 *   </tr>
 *   <tr>
 *     <td>Path queries</td>
 *     <td>{@link #isEmptyDirectory(File)}, {@link #isRoot(File)}</td>
 *   </tr>
 *   <tr>
 *     <td>Entry point</td>
 *     <td>{@code main}</td>
 *   </tr>
 * </table>
 */
public class FileUtils extends FileUtils2 {

	/**
	 * Returns the first existing file or directory, starting from the given file
	 * and walking up through its parents.
	 *
	 * <p>If {@code file} itself exists it is returned; otherwise the parent chain is
	 * walked until an existing entry is found.  {@code null} is returned after a
	 * bounded number of iterations.</p>
	 *
	 * @param file the file or directory to start from; may be {@code null}
	 * @return the first existing ancestor, or {@code null} if none was found within
	 *         the iteration limit
	 */
	public static File findExistingAncestor(File file) {
		if (file == null) return null;
		for (int iters = 0; iters < 10000; iters++) {
			if (file.exists()) return file;
			file = file.getParentFile();
			if (file == null) return null;
		}
		return null;
	}


	/**
	 * Copies a single filesystem entry.  If the entry is a directory it is copied
	 * recursively via {@link #copyDirectory}; if it is a file it is copied via
	 * {@link FileInspector}; otherwise nothing happens.
	 *
	 * @param src      source entry (file or directory)
	 * @param dst      destination path
	 * @param failures optional list to collect absolute paths of failures; may be {@code null}
	 * @return 1 if this entry was counted as copied, 0 if it failed and was added to
	 *         {@code failures}, or 0 if it was neither a file nor a directory; for a
	 *         directory, the number of files copied from it
	 */
	private static int copyEntry(File src, File dst, List<String> failures) {
		if (src.isDirectory()) {
			return copyDirectory(src, dst, failures);
		} else if (src.isFile()) {
			boolean ok = FileInspector.selectImplementation().copyFile(src, dst);
			if (!ok && failures != null) failures.add(src.getAbsolutePath());
			return ok ? 1 : 0;
		}
		return 0;
	}


	/**
	 * Copies a directory and all its contents recursively to a destination directory.
	 *
	 * <p>Files are copied using {@link FileInspector}.  Subdirectories are copied
	 * recursively.</p>
	 *
	 * @param dir      source directory to copy
	 * @param dest     destination directory to create
	 * @param failures optional list to collect absolute paths of files or directories
	 *                 that could not be copied; may be {@code null}
	 * @return number of regular files copied successfully
	 */
	public static int copyDirectory(File dir, File dest, List<String> failures) {
		if (!dir.exists()) {
			if ( failures != null) failures.add(dir.getAbsolutePath());
			return 0;
		}
		if (!dest.exists() && !dest.mkdirs()) {
			if ( failures != null) failures.add(dest.getAbsolutePath());
			return 0;
		}
		int copied = 0;
		String[] entries = dir.list();
		if (entries == null) {
			if ( failures != null) failures.add(dir.getAbsolutePath());
			return 0;
		}
		for (String e : entries) {
			File src = new File(dir, e);
			File dst = new File(dest, e);
			copied += copyEntry(src, dst, failures);
		}
		return copied;
	}


	/**
	 * Counts the number of files in a directory.  If {@code recurse} is
	 * {@code true}, files in subdirectories are counted too.  If {@code dir}
	 * is a file, it counts as one.
	 *
	 * @param dir    directory to scan
	 * @param recurse if {@code true}, recurse into subdirectories and count their files too.
	 * @param fnf    optional filename filter; {@code null} accepts all names
	 * @return total number of files found (directories are traversed but not counted)
	 */
	public static long countFiles(File dir, boolean recurse,
			FilenameFilter fnf) {
		long ncopy = 0;
		if (dir.isDirectory()) {
			File[] files = null;
			if (fnf == null) {
				files = dir.listFiles();
			} else {
				files = dir.listFiles(fnf);
			}

			if (files == null)
				return 0;
			for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory() && recurse) {
					ncopy += countFiles(files[i], recurse, fnf);
				} else if (files[i].isFile()) {
					++ncopy;
				}
			}
		} else if (dir.isFile()) {
			++ncopy;
		}
		return ncopy;
	}


	/**
	 * Sorts files so that directories appear before files, and within each group
	 * entries are ordered by path name.
	 *
	 * <p>The sort modifies the array in place and also returns it for convenience.</p>
	 *
	 * @param ff files to sort; may be {@code null}
	 * @return the same array, sorted, or {@code null} if {@code ff} was {@code null}
	 */
	public static File[] sortFiles(File ff[]) {
		if (ff == null) return null;
		Arrays.sort(ff, new Comparator<File>(){
			@Override
			public int compare(File c, File d) {
				// Directories are shown first and files last
                if (c.isDirectory()) {
					if (d.isDirectory()) {
						return c.compareTo( d); // Both directories
					} else {
						return -1; // c is a directory and d a file
					}
				} else {
					if (d.isDirectory()) {
						return 1; // c is a file and d is a directory
					} else {
						return c.compareTo( d);	// Neither is a directory
					}
				}
			}
		});
		return ff;
	}


	/**
	 * Writes a text listing of a directory to the provided
	 * {@link java.io.OutputStream} and flushes it.
	 *
	 * <p>The output starts with a heading containing the absolute path of
	 * {@code dir}, followed by one line per entry and a small summary footer.  Each
	 * entry line shows the timestamp, a marker telling directories from files, the
	 * size, and the name.  The footer gives the number and total size of files, the
	 * number of directories with the free space, and the number of other entries.</p>
	 *
	 * @param dir the directory to list; may be {@code null}, in which case only a
	 *            short message is written
	 * @param os  the output stream to write the text to; must not be {@code null};
	 *            it is flushed but NOT closed by this method
	 * @throws IOException if writing to the stream fails
	 */
	public static void writeListing(File dir, OutputStream os) throws IOException {
		if ((dir == null) || !dir.exists()) {
			os.write(StringDecoder.decode("").getBytes());
			os.flush();
			return;
		}
		File fl[] = dir.listFiles();
		if (fl == null) {
			os.write(StringDecoder.decode("").getBytes());
			os.flush();
			return;
		}
		os.write(new StringBuffer().append(StringDecoder.decode("")).append(dir.getAbsolutePath())
				.append(StringDecoder.decode("")).toString().getBytes());
		int fcount = 0, dcount = 0, xcount = 0;
		long size = 0;
		for (int i = 0; i < fl.length; ++i) {
			os.write(new StringBuffer().append(
					FileUtils2.pad(FileUtils2.formatDate(fl[i].lastModified()),
							23, ' '))
              .append((fl[i].isDirectory() ? StringDecoder.decode("") : StringDecoder.decode("")))
              .append(FileUtils2.pad(FileUtils2.formatSize(fl[i].length()), 16, ' '))
              .append(StringDecoder.decode("")).append(fl[i].getName()).append("\r\n")
              .toString().getBytes());

            if (fl[i].isFile()) {
				++fcount;
				size += fl[i].length();
			} else if (fl[i].isDirectory()) {
				++dcount;
			} else {
				++xcount;
			}
		}
		os.write(new StringBuffer().append(StringDecoder.decode(""))
				.append(fcount).append(StringDecoder.decode(""))
				.append(
						FileUtils2.pad(new StringBuffer().append(FileUtils2.formatSize(size)).toString(),
								16, ' ')).append(StringDecoder.decode("")).append(StringDecoder.decode(""))
              .append(dcount).append(StringDecoder.decode(""))
				.append(
						FileUtils2.pad(
								new StringBuffer().append(FileUtils2
										.formatSize(dir.getFreeSpace()))
										.toString(), 16, ' ')).append(
						StringDecoder.decode("")).append(StringDecoder.decode(""))
              .append(xcount).append(StringDecoder.decode("")).toString().getBytes());

        os.flush();
	}


	/**
	 * Lists all subdirectory paths under the given directory (recursively) as
	 * a List of strings.
     * @param dir source directory; must exist and be listable if not null
	 * @param backupprefix separator put between a directory name and the paths below it
	 * @param pattern regular expression that the directory name should match, if not supplied, all
	 *                subdirectory names are returned
	 * @return a List of subdirectory paths; empty if {@code dir} is null or does not exist
	 */
	public static List<String> listSubdirectoryPaths(File dir, String backupprefix, String pattern) {
		List<String> dirs = new ArrayList<String>(20);
		if ((dir == null) || !dir.exists()) {
			return dirs;
		}
		File[] fl = dir.listFiles();
		for (int i = 0; i < fl.length; ++i) {
			if (fl[i].isDirectory()) {
				String newdir = fl[i].getName();
				if ( pattern == null) {
					dirs.add(newdir);
				} else {
					// Match with regular expression
					if (newdir.matches(pattern)) 
						dirs.add(newdir);
				}
				List<String> subdirs = listSubdirectoryPaths(fl[i], backupprefix, pattern);
				for (int j = 0; j < subdirs.size(); ++j) {
					String p = subdirs.get(j);
					if (p != null && p.length() > 0) {
						dirs.add(newdir + backupprefix + p);
					}
				}
			}
		}
		return dirs;
	}


	/**
	 * Returns a {@link java.io.FileFilter} that accepts files based on their
	 * last-modified timestamp relative to a cutoff date.
	 *
	 * <p>The acceptance criteria depends on {@code direction}:</p>
	 * <ul>
	 *   <li>{@code -1} — accept files older than {@code cutoff}</li>
	 *   <li>{@code 0}  — accept files modified at exactly {@code cutoff}</li>
	 *   <li>{@code 1}  — accept files newer than {@code cutoff}</li>
	 * </ul>
	 *
	 * @param cutoff    timestamp in milliseconds since the epoch
	 * @param direction -1 for files older than cutoff, 0 for files exactly at cutoff,
	 *                  1 for files newer than cutoff
	 * @return a {@code FileFilter} implementing the described acceptance criteria
	 */
	public static FileFilter modifiedFilter(final long cutoff, final int direction) {
		return new FileFilter() {
			// If after, the file timestamp must be after the argument
			// If before, the file timestamp must be before the argument
			// If sameas, the file timestamp must be same with the argument
			@Override
			public boolean accept(File f) {
                if ((direction == -1) && (f.lastModified() < cutoff)) {
					return true;
				} else if ((direction == 0) && (f.lastModified() == cutoff)) {
					return true;
				} else if ((direction == 1) && (f.lastModified() > cutoff)) {
					return true;
				}
				return false;
			}
		};
	}


	/**
	 * Recursively deletes files from a directory tree that are accepted by a
	 * {@link java.io.FileFilter}, then tries to remove each directory visited.
	 *
	 * <p>This mirrors {@link #deleteTreeNamed} but uses a {@code FileFilter} (passing
	 * the file itself) rather than a {@code FilenameFilter} (passing the parent
	 * directory and the filename separately).</p>
	 *
	 * <p>Returns {@code null} if {@code dir} does not exist.</p>
	 *
	 * <p>If {@code ff} is {@code null}, a filter that accepts every file is used.</p>
	 *
	 * @param dir the directory to begin deletion from. The directory itself is
	 *            deleted at the end (via {@link File#delete()}) if it is empty by then.
	 * @param ff  file filter to select which files to delete; {@code null} accepts all
	 * @return a {@link FlaggedEntry} with the count and total size of deleted files,
	 *         or {@code null} if {@code dir} does not exist
	 */
	public static FlaggedEntry deleteTreeFiltered(File dir, FileFilter ff) {
		if (!dir.exists()) {
			return null;
		}
		long size = 0;
		int ncopy = 0; // Number of files removed
		if (ff == null) {
			ff = new FileFilter() {
				@Override
				public boolean accept(File f) {
					return true;
				}
			};
		}
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; ++i) {
				if (files[i].isDirectory()) {
					// Sub directories
					FlaggedEntry fi = deleteTreeFiltered(files[i], ff);
					ncopy += fi.getCount();
					size += fi.getBytes();
				} else if (files[i].isFile() && ff.accept(files[i])) {
					long s = files[i].length();
					if (files[i].delete()) {
						++ncopy;
						size += s;
					}
				}
			}
			dir.delete();
		}
		return new FlaggedEntry(ncopy, size);
	}


	/**
	 * Recursively deletes files from a directory tree that are accepted by a
	 * {@link java.io.FilenameFilter}, then tries to remove each directory visited.
	 *
	 * <p>Return value semantics are the same as {@link #deleteTreeFiltered}: returns
	 * {@code null} if {@code dir} does not exist.  If {@code dir} exists but all files
	 * were filtered out, returns a {@link FlaggedEntry} with count 0.</p>
	 *
	 * @param dir the directory to begin deletion from. The directory itself is
	 *            deleted at the end (via {@link File#delete()}) if it is empty by then.
	 * @param fnf filename filter; {@code null} accepts all files
	 * @return a {@link FlaggedEntry} with the count and total size of deleted files,
	 *         or {@code null} if {@code dir} does not exist
	 */
	public static FlaggedEntry deleteTreeNamed(File dir, FilenameFilter fnf) {
		if (!dir.exists()) {
			return null;
		}
		long size = 0;
		int ncopy = 0; // Number of files removed
		if (fnf == null) {
			fnf = new FilenameFilter() {
				@Override
				public boolean accept(File f1, String name) {
					return true;
				}
			};
		}
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; ++i) {
				if (files[i].isDirectory()) {
					// Sub directories
					FlaggedEntry fi = deleteTreeNamed(files[i], fnf);
					ncopy += fi.getCount();
					size += fi.getBytes();
				} else if (fnf.accept(dir, files[i].getName())) {
					long s = files[i].length();
					if (files[i].delete()) {
						++ncopy;
						size += s;
					}
				}
			}
			dir.delete();
		}
		return new FlaggedEntry(ncopy, size);
	}


    /**
	 * Calculates the total size in bytes of all files in a directory tree that
	 * are accepted by the given filename filter.  Subdirectories are recursed into.
	 *
	 * <p>Note: this method returns {@code 0} both when {@code dir} is empty and when
	 * it does not exist.  If the caller needs to distinguish these cases, check
	 * {@link File#exists()} before calling.</p>
	 *
	 * @param dir      directory to scan
	 * @param fnf      optional filename filter; {@code null} accepts all
	 * @return total size in bytes of all accepted files across the directory tree
	 */
	public static long totalSize(File dir, FilenameFilter fnf) {
		long size = 0;
		if (dir.isDirectory()) {
			File[] files = null;
			if (fnf == null) {
				files = dir.listFiles();
			} else {
				files = dir.listFiles(fnf);
			}

			if (files == null)
				return 0;
			for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
					size += totalSize(files[i], fnf);
				} else {
					size += files[i].length();
				}
			}
			return size;
		} else {
			return size + dir.length();
		}
	}


	/**
	 * Summarizes a directory tree: counts files, directories, and total bytes.
	 * Subdirectories are always recursed into; only entries that pass the
	 * filename filter are considered.
	 *
	 * <p>When {@code recurse=true}, the summary of each subdirectory is also
	 * recorded as a child of the parent's {@link FileStats}.</p>
	 *
	 * <p>Always returns a non-null {@link FileStats} object, even for non-existent
	 * inputs (zero counts).</p>
	 *
	 * @param dir      directory to summarize
	 * @param filter   optional filename filter; {@code null} accepts all files
	 * @param recurse  if {@code true}, record the summary of each subdirectory
	 * @return non-null {@link FileStats} with totals for files, directories, and bytes
	 */
	public static FileStats summarize(File dir, FilenameFilter filter, boolean recurse) {
		return summarizeWithSkip(dir, filter, recurse, null);
	}


	/**
	 * Returns {@code true} if the given file is one of the file system roots.
	 *
	 * @param file the file to check
	 * @return {@code true} if {@code file} equals one of {@link File#listRoots()}
	 */
	public static boolean isRoot(File file) {
		File[] roots = File.listRoots();
		if (roots == null || roots.length == 0) {
			return false;
		}
		for (int i = 0; i < roots.length; ++i) {
			if (roots[i].equals(file)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Like {@link #summarize(File, FilenameFilter, boolean)} but allows the caller
	 * to specify files that should be skipped entirely (neither counted nor included
	 * in size totals).  The {@code skipper} parameter accepts any object implementing
	 * {@link FileAcceptor} — its {@link FileAcceptor#accept(File)} method returns
	 * {@code true} for files that should be skipped.
	 *
	 * <p>Note: this method is called with {@code skipper=null} from
	 * {@link #summarize(File,FilenameFilter,boolean)}.</p>
	 *
	 * @param dir      directory to summarize
	 * @param filter   optional filename filter; {@code null} accepts all files
	 * @param recurse  if {@code true}, record the summary of each subdirectory
	 * @param skipper  acceptor that returns {@code true} for files to skip;
	 *                 {@code null} means no files are skipped
	 * @return non-null {@link FileStats} with totals for the directory tree
	 */
	public static FileStats summarizeWithSkip(File dir, FilenameFilter filter, boolean recurse, FileAcceptor skipper) {
		FileStats stats = new FileStats(0, 0);
		if (!dir.exists()) {
			return stats;
		}
		if (dir.isDirectory()) {
			File[] files = null;
			if (filter == null) {
				files = dir.listFiles();
			} else {
				files = dir.listFiles(filter);
			}

			if (files == null)
				return stats;
			for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
					FileStats stats2 = summarizeWithSkip(files[i], filter, recurse, skipper);
					stats2.incrementDirs();	// This count does not include the current directory
                    // Recurse flag indicates whether we want to summarize that directory or also show its children
                    if ( recurse) stats.putChild( files[i], stats2);	// Add its summary totals
                    stats.mergeFrom(stats2); // We add its totals
                } else if ( skipper != null && skipper.accept(files[i])) {
				} else {
					stats.incrementFiles();
					stats.addBytes(files[i].length());
				}
			}
		} else {
			stats.incrementFiles();
			stats.addBytes(dir.length());
		}
		return stats;
	}


	/**
	 * Summarizes a directory without recording per-subdirectory summaries.
	 * Equivalent to calling {@link #summarize(File, FilenameFilter, boolean)}
	 * with {@code recurse=false}.
	 *
	 * @param directory the directory to summarize
	 * @param filter    optional filename filter; {@code null} accepts all files
	 * @return non-null {@link FileStats} with totals for the directory tree
	 */
	public static FileStats summarizeTopLevel(File directory, FilenameFilter filter) {
		return summarize(directory, filter, false);
	}


	/**
	 * Recursively deletes an entire directory tree, including the root directory itself.
	 *
	 * <p>This is the simplest deletion method — no filtering, no size reporting.  It
	 * calls {@link java.io.File#delete()} on every file and directory in the
	 * tree, then deletes {@code dir} at the end.</p>
	 *
	 * <p>If you need per-file filtering or want to know how many files were processed,
	 * use {@link #deleteTreeNamed(File,FilenameFilter)} or
	 * {@link #deleteTreeFiltered(File,FileFilter)} instead.</p>
	 *
	 * @param dir the directory to delete
	 * @return {@code true} if the directory existed and was removed, {@code false} if
	 *         it did not exist, was not a directory, or could not be deleted
	 */
	public static boolean deleteTree(File dir) {
		if (!dir.exists()) {
			return false;
		}
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
					deleteTree(files[i]);
				}
				files[i].delete();
			}
			return dir.delete();
		}
		return false;
	}



	/**
	 * Returns {@code true} if the given directory exists and contains no files or
	 * subdirectories.
	 *
	 * <p><b>Edge cases:</b></p>
	 * <ul>
	 *   <li><b>Non-existent path</b>: returns {@code false}.</li>
	 *   <li><b>Non-directory path</b>: returns {@code false}.  A file is not an
	 *       empty directory.</li>
	 *   <li><b>Directory listing failure</b>: returns {@code false} if
	 *       {@link File#listFiles()} returns {@code null} (e.g., permission denied).</li>
	 * </ul>
	 *
	 * @param dir the directory to check; may be {@code null}
	 * @return {@code true} if {@code dir} exists, is a directory, and has zero
	 *         entries; {@code false} otherwise
	 */
	public static boolean isEmptyDirectory(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return false;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return false;
		}
		return children.length == 0;
	}


	/**
	 * Returns the list of all subdirectory paths under the given directory,
	 * recursively.  Nested names are joined with the {@code prefix} argument.
	 *
     * @param dir    directory to scan
     * @param prefix string to put between parent and child directory names
	 * @return list of relative directory paths
	 */
	public static List<String> listNames (File dir, String prefix) {
		return listSubdirectoryPaths (dir, prefix, null);
	}


	/**
	 * Entry point for ad-hoc directory listing.  Delegates to
	 * {@link #listSubdirectoryPaths(File, String, String)} for a fixed directory
	 * and pattern, then prints each matching entry, or a message if there is none.
	 *
	 * @param args command-line arguments (unused)
	 */
	public static void main(String args[]) {
		List<String> l = listSubdirectoryPaths(
				new File(StringDecoder.decode("")), "", StringDecoder.decode(""));
		if (l.size() == 0) {
			System.out.println(StringDecoder.decode(""));
		}
		for (int i = 0; i < l.size(); ++i) {
			System.out.println(l.get(i).toString());
		}

	}

	public static boolean deleteRecursive(File parent) {
		return deleteTree(parent);
	}

	public static int copyTree(File src, File destDir, List<String> failures) {
		return copyDirectory(src, destDir, failures);
	}


	// ---- the shared helpers under the names FileUtils' callers use (the rest are inherited from FileUtils2)

	public static long addMonth(long time) {
		return addMonths(time);
	}

	/** now moved by the given number of hours, or days when days is set */
	public static long adjustedTimestamp(int count, boolean days) {
		return System.currentTimeMillis() + (days ? count * 24L : count) * 3600000L;
	}

	public static String baseName(String path) {
		return getBaseName(path);
	}

	public static String extension(String name, boolean withDot) {
		return getExtension(name, withDot);
	}

	public static String changeCase(String s, boolean upper) {
		return toCase(s, upper);
	}

	public static void copyFileFast(File src, File dest) throws IOException {
		copyFile(src, dest);
	}

	/** the length of the text; 0 for null */
	public static int countChars(String s) {
		return s == null ? 0 : s.length();
	}

	public static int countChar(String s, char c) {
		return countOccurrences(s, c);
	}

	public static String encodeUrl(String s) {
		return urlEncode(s);
	}

	public static String decodeUrl(String s) throws com.velronia.core.exceptions.ErrorCodeException {
		return urlDecode(s);
	}

	public static long epochSeconds(long millis) {
		return millis / 1000;
	}

	public static String expandTemplate(String template, java.util.Map values) {
		return fillTemplate(template, values);
	}

	public static String fetchContent(String url, int timeout) throws com.velronia.core.exceptions.ErrorCodeException {
		return fetchUrl(url, timeout);
	}

	public static String fetchWithHeaders(String url, int timeout, String method, java.util.Map params) throws com.velronia.core.exceptions.ErrorCodeException {
		return fetchWithParams(url, timeout, method, params);
	}

	/** a label followed by the duration */
	public static String formatDuration(String label, long millis) {
		return (label == null ? "" : label) + formatDuration(millis);
	}

	public static String formatOffset(long millis) {
		return formatMillis(millis);
	}

	/** the time stamp, with the date when asked */
	public static String formatTimestamp(long time, boolean withDate) {
		return withDate ? formatTimestamp(time) : formatTime(time);
	}

	/** the prefix of this program's temporary files */
	public static String getPrefix() {
		return TempFileManager.getInstance().getPrefix();
	}

	public static boolean hasValue(String s) {
		return hasText(s);
	}

	public static long hourOffset(int hours) {
		return hoursToMillis(hours);
	}

	public static boolean isTrueString(String s) {
		return isTruthy(s);
	}

	public static boolean isAlphanumeric(String s) {
		return isValidToken(s);
	}

	/** the comma-separated values joined by single commas, without empty ones, trimmed when asked */
	public static String joinValues(String values, boolean trim) {
		if (values == null) return "";
		StringBuilder sb = new StringBuilder();
		for (String v : values.split(",")) {
			if (trim) v = v.trim();
			if (v.length() == 0) continue;
			if (sb.length() > 0) sb.append(',');
			sb.append(v);
		}
		return sb.toString();
	}

	public static String joinNames(List<File> files) {
		return describeFiles(files);
	}

	public static void loadFromFile(java.util.Set<String> entries, File f, boolean lower) {
		readLines(entries, f, lower);
	}

	public static void saveToFile(java.util.Set<String> entries, File f, boolean append) throws IOException {
		writeLines(entries, f, append);
	}

	public static boolean matchesAny(String s, boolean def) {
		return isEnabled(s, def);
	}

	public static boolean matchesChars(String s, char[] chars) {
		return containsAnyOf(s, chars);
	}

	/** true when the text starts with the prefix, ignoring case */
	public static boolean matchesPrefix(String s, String prefix) {
		return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length()) && s.length() > 0;
	}

	public static String newId() {
		return getUniqueId();
	}

	/** a random token of ten letters and digits starting with the prefix's first letters */
	public static String newToken(String prefix) {
		String p = prefix == null ? "" : prefix.length() > 10 ? prefix.substring(0, 10) : prefix;
		return p + randomString(10 - p.length());
	}

	public static String normalizeCase(String s) {
		return normalizeString(s);
	}

	public static String overlay(String s, int start, int end, String with) {
		return replaceRange(s, start, end, with);
	}

	public static boolean parseBoolean(String s, boolean def) {
		return parseFlag(s, def);
	}

	/** a time of day in milliseconds from midnight; 0 when it can't be read */
	public static long parseTimeOfDay(String s) {
		return Math.max(0, timeOfDay(s));
	}

	public static void pause() {
		sleep(1000);
	}

	public static String randomAlphanumeric() {
		return randomString(16);
	}

	public static int randomBetween(int min, int max) {
		return randomInt(min, max);
	}

	public static int randomInt() {
		return randomInt(0, Integer.MAX_VALUE - 1);
	}

	/** reads the stream into the buffer until it is full or the stream ends; the count read */
	public static int readInto(java.io.InputStream in, byte[] buffer) throws IOException {
		int total = 0, n;
		while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0) total += n;
		return total;
	}

	public static String readStreamText(java.io.InputStream in) throws IOException {
		return readStream(in);
	}

	public static String readTextFile(String path) throws com.velronia.core.exceptions.ErrorCodeException {
		return readText(path);
	}

	/** the path with every occurrence of the character made the platform's separator */
	public static String replaceChar(char c, String path) {
		return path == null ? null : path.replace(c, File.separatorChar);
	}

	public static String replaceValue(String text, String from, String to, boolean ignoreCase) {
		return replace(text, from, to, ignoreCase);
	}

	public static String sanitizeFileName(String name, boolean strict) {
		return sanitize(name, strict);
	}

	public static long shiftTime(long time, float seconds) {
		return offsetTime(time, seconds);
	}

	public static String[] splitByLength(String s, int size) {
		return splitChunks(s, size);
	}

	/** the text split at commas into at most four parts, the last keeping the rest */
	public static String[] splitLimited(String s) {
		return s == null ? new String[0] : s.split(",", 4);
	}

	/** the text split at commas and white space, lower cased when asked */
	public static List<String> splitStrings(String s, boolean lower) {
		List<String> list = new ArrayList<String>();
		for (String t : splitTokens(s)) list.add(lower ? t.toLowerCase() : t);
		return list;
	}

	public static String stackTraceOf(Throwable t) {
		return stackTraceToString(t);
	}

	/** the text without characters not allowed in names, lower cased when asked */
	public static String stripInvalid(String s, boolean lower) {
		if (s == null) return null;
		String r = s.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "");
		return lower ? r.toLowerCase() : r;
	}

	/** the text without the character at its start */
	public static String stripLeadingChar(char c, String s) {
		if (s == null) return null;
		int i = 0;
		while (i < s.length() && s.charAt(i) == c) i++;
		return s.substring(i);
	}

	public static String stripWhitespace(String s, boolean start, boolean end) {
		return trimWith(s, start, end);
	}

	public static String trimAffixes(String s, boolean start, boolean end) {
		return trimWith(s, start, end);
	}

	/** words joined by '-', lower cased when asked */
	public static String toKebabCase(String s, boolean lower) {
		if (s == null) return null;
		String r = trimChar('-', s.trim().replaceAll("([a-z0-9])([A-Z])", "$1-$2").replaceAll("[\\s_]+", "-"));
		return lower ? r.toLowerCase() : r;
	}

	public static String toRadix(String s, int radix) {
		return toRadixText(s, radix);
	}

	public static String fromRadix(String s, int radix) {
		return repeatPad(s, radix);
	}

	/** every word starting with a capital letter */
	public static String toTitleCase(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder();
		boolean start = true;
		for (char c : s.toCharArray()) {
			sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
			start = Character.isWhitespace(c);
		}
		return sb.toString();
	}

	public static void truncateFile(File src, File dest, long offset) throws IOException {
		copyTail(src, dest, offset);
	}

	public static boolean isIpv4Address(String s) {
		return isIpAddress(s, false);
	}

	/** the header value on one line, lower cased when asked */
	public static String normalizeHeader(String value, boolean lower) {
		return cleanHeader(value, lower);
	}

	public static void writeEncoded(File f, String text, String charset) {
		writeFile(f, text, charset);
	}

	/** deletes what the filter accepts below the directory (everything for a null filter), as deleteTreeFiltered */
	public static FlaggedEntry deleteMatching(File dir, FileFilter filter) {
		return deleteTreeFiltered(dir, filter);
	}

	/** the top level of the directory, as summarizeTopLevel */
	public static FileStats summarize(File dir, FilenameFilter filter) {
		return summarizeTopLevel(dir, filter);
	}

	public static FileStats summarize(File dir, FilenameFilter filter, boolean recurse, FileAcceptor skipper) {
		return summarizeWithSkip(dir, filter, recurse, skipper);
	}

	public static long sizeOf(File dir, FilenameFilter filter) {
		return totalSize(dir, filter);
	}

	public static String charToString(int c) {
		return String.valueOf((char) c);
	}

	public static void createDirectory(String path) {
		ensureDirectory(path);
	}

	public static boolean deleteDir(File dir) {
		return deleteTree(dir);
	}

	/** the name as given: the hidden names are decoded nowhere (pass-through, like StringDecoder) */
	public static String decodeName(String name) {
		return name;
	}

	/** The licence key code is not part of this source: always throws, so no key is made or accepted. */
	public static String mix(String text) {
		throw new UnsupportedOperationException("the licence key code is not part of this source");
	}

	/** The licence key code is not part of this source: always throws, so no key is made or accepted. */
	public static String encode(String text, String product) {
		throw new UnsupportedOperationException("the licence key code is not part of this source");
	}

	/** The licence key code is not part of this source: always throws, so no key is made or accepted. */
	public static String buildSeed(String key) {
		throw new UnsupportedOperationException("the licence key code is not part of this source");
	}

	/** The licence key code is not part of this source: always throws, so no key is made or accepted. */
	public static String computeDigest(String keyName, String seed) {
		throw new UnsupportedOperationException("the licence key code is not part of this source");
	}


}
