/*
 * Recursive helpers over java.io.File trees: totals of size and file count, UsageRecord summaries,
 * tree copying, filtered deletion that reports a FlaggedEntry of count and bytes, subdirectory
 * path listing, a text listing written to a stream, a modification-time filter and a
 * directories-first sort. Every member is static and keeps no state between calls. copyTree and
 * copyEntry call each other, so a copy walks down one directory at a time and collects failing
 * paths in the caller's list. Most walkers pass the same filter to every level, so it also decides
 * which subdirectories are entered.
 */
package com.velronia.util;

import com.velronia.files.FileInfoTool;
import unnamed.StringDecoder;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

	/** Is this file one of the file system roots */
	public static boolean isDriveRoot(File parent) {
		File files[]; 
		if ( (files = File.listRoots()) == null || files.length == 0) {
		} else {
			// File.equals compares pathnames, so a relative or non-canonical path to a root does
			// not match.
			for (int i=0, n=i; i<files.length; i=n) {
				if ( files[i].equals(parent)) {
					return true;
				}
				n = i + 1;
			}
		}
		return false;
    }
	
	/**
	 * Subdirectories are still walked and added to the totals here; false only stops per-directory
	 * child records from being attached.
	 */
	public static UsageRecord summarize( File parent, FilenameFilter filter) {
		// set deep recurse to False
		return summarize( parent, filter, false);
	}
	 
	/**
	 * The filter is applied at every level, so a directory it rejects is never entered. For
	 * example, a.txt of 100 bytes plus sub/b.txt of 50 bytes gives 150.
	 */
	public static long sizeOf(File parent, FilenameFilter filter) {
		long size = 0; 
		File files[]; 
		
		if ( parent.isDirectory()) {
			if ( filter == null) {
				files = parent.listFiles();
			} else {
				files = parent.listFiles( filter);
			}	
			if ( files == null) {
				return 0;
			}
			for (int i=0, n=i; i<files.length; i=n) {
				if ( files[i].isDirectory()) {
					size += sizeOf(files[i], filter);
				} else {
					size += files[i].length();
				}
				n = i + 1;
			}
		} else {
			size += parent.length();
		}
		return size;
	}
	
	/**
	 * Returns how many regular files were copied. A missing source, a failed mkdirs or an
	 * unlistable source adds that path to failures when the list is non-null, and returns 0 for
	 * this level.
	 */
	public static int copyTree(File src, File destDir, java.util.List<String> failures ) {
		int ret = 0;

		// validation
		String[] x;
		if (!src.exists()) {
			if (failures != null)
				failures.add(src.getAbsolutePath());
			return ret;
		}
		if (!destDir.exists()) {
			if (!destDir.mkdirs()) {
				if (failures != null)
					failures.add(destDir.getAbsolutePath());
				return ret;
			}
		}

		// Contents
		if ((x = src.list()) == null) {
			if (failures != null)
				failures.add(src.getAbsolutePath());
			return ret;
		}

		// Each child keeps its name under destDir, so the copy mirrors the source layout.
		for (String y : x) {
			File srcC = new File(src, y);
			File dstC = new File(destDir, y);
			ret += copyEntry(srcC, dstC, failures);
		}
		return ret;
	}
	
	/**
	 * Names come back relative to parent, joined by prefix. The regex tests each directory's own
	 * name only, and descent goes on below names that fail it. With filter "b", the tree a/b
	 * yields "a" + prefix + "b" but not "a".
	 */
	public static List<String> listSubdirectories(File parent, String prefix, String regexFilter) {
		List<String> ret = new ArrayList<String>(20);
		if (parent == null || !parent.exists())
			return ret;
		String s;
		File subdirs[] = parent.listFiles();
		for (int i = 0; i < subdirs.length; i++) {
			if (subdirs[i].isDirectory()) {
				String child = subdirs[i].getName();
				if (regexFilter == null) {
					ret.add(child);
				} else if (child.matches(regexFilter)) {
					ret.add(child);
				}
				List<String> v = listSubdirectories(subdirs[i], prefix, regexFilter);
				for (int j = 0; j < v.size(); j++)
					if ((s = v.get(j)) != null && s.length() > 0)
						ret.add(child + prefix + s);
			}
		}
		return ret;
	}
	
	/**
	 * Directories recurse through copyTree and regular files are copied. An entry that is neither
	 * gives 0 and records no failure.
	 */
	private static int copyEntry(File srcC, File dstC, List<String> failures ) {
		int ret = 0;
		if (srcC.isDirectory())
			ret += copyTree(srcC, dstC, failures);
		else if (srcC.isFile())
			if (!FileInfoTool.createOperations().copyFile(srcC, dstC)) {
				if (failures != null)
					failures.add(srcC.getAbsolutePath());
				return ret;
			} else {
				ret++;
			}
		return ret;
	}
	
	/**
	 * Missing parents and unlistable directories produce one decoded message and stop. Otherwise a
	 * header with the absolute path is written, then one CRLF line per entry, then a summary of
	 * file count, byte total, directory count, free space and other entries.
	 */
	public static void writeListing(File parent, OutputStream out) throws IOException {
		if (parent == null || !parent.exists() ) {
			out.write((StringDecoder.decode("")).getBytes());
			out.flush();
			return;
		}
		File files[];
		if ( (files = parent.listFiles()) == null) {
			out.write((StringDecoder.decode("")).getBytes());
			out.flush();
			return;
		}
		out.write((StringDecoder.decode("") + parent.getAbsolutePath() + StringDecoder.decode("")).getBytes());

		long bytes = 0L;
		int total = 0;
		int dirs = 0;
		int others = 0;
		for (int i = 0, n; i < files.length; i = n) {
			out.write((DataFormatter.pad(DataFormatter
							.formatDate(files[i].lastModified()), 23, ' ')
					+ (files[i].isDirectory() ? StringDecoder.decode("") : StringDecoder.decode(""))
					+ DataFormatter.pad(DataFormatter.formatNumber(files[i]
							.length()), 16, ' ')
					+ StringDecoder.decode("")
					+ files[i].getName()
					+ "\r\n" ).getBytes());
			// Only regular files count toward total and bytes. Entries that are neither files nor
			// directories go to others.
			if (files[i].isFile())
			{
				total++;
				bytes += files[i].length();
			} else if (files[i].isDirectory())
			{
				dirs++;
			} else
			{
				others++;
			}
			n = i + 1;
		}
		out.write((StringDecoder.decode("")
				+ total
				+ StringDecoder.decode("")
				+ DataFormatter.pad(new StringBuilder().append(DataFormatter.formatNumber(bytes)).toString(), 16, ' ')
				+ StringDecoder.decode("")
				+ StringDecoder.decode("")
				+ dirs
				+ StringDecoder.decode("")
				+ DataFormatter.pad(new StringBuilder().append(DataFormatter.formatNumber(parent.getFreeSpace())).toString(), 16, ' ')
				+ StringDecoder.decode("")
				+ StringDecoder.decode("")
				+ others + StringDecoder.decode("")).getBytes());
		// The stream is flushed but not closed; the caller keeps ownership of it.
		out.flush();
	}
	
	/**
	 * For a directory, the result is that of deleting parent itself after its children. A plain
	 * file is left in place and false is returned.
	 */
	public static boolean deleteRecursive(File parent) {
		if ( !parent.exists())
			return false;
		boolean ret = false;
		int i;
		if (parent.isDirectory()) {
			File files[] = parent.listFiles();
			for (i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					deleteRecursive(files[i]);
				// Subdirectories are emptied first so that their own delete can succeed.
				ret = files[i].delete();
			}
			ret = parent.delete();
		}
		return ret;
	}
	
	/**
	 * Null, non-directory and unlistable paths all give false.
	 */
	public static boolean isEmptyDirectory(File parent) {
		if( parent == null || !parent.isDirectory() ) 
			return false;
		File files[] = parent.listFiles();
		if( files == null)
			return false;
		if( files.length == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * operation -1, 0 or 1 selects earlier than, equal to or later than datetime in milliseconds.
	 * Any other value rejects every file. For example, 1 with time T accepts files modified after
	 * T.
	 */
	public static FileFilter modifiedFilter(final long datetime, final int operation) {
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept( File pathname) {
				if (operation == LESS_THAN) {
					if (pathname.lastModified() < datetime)
						return true;
				} else if (operation == EQUAL_TO) {
					if (pathname.lastModified() == datetime) {
						return true;
					}
				} else if (operation == GREATER_THAN) {
					if (pathname.lastModified() > datetime) {
						return true;
					}
				} else {
					return false;
				}
				return false;
			}

			private static final int LESS_THAN = -1;
			private static final int EQUAL_TO = 0;
			private static final int GREATER_THAN = 1;

		};
		return filter;
	} 
	
	/**
	 * A null acceptor makes every regular file count toward the totals.
	 */
	public static UsageRecord summarize(File parent, FilenameFilter filter, boolean recurse) {
		// set the file acceptor to null
		return summarize( parent, filter, recurse, null);
	}
	
	/**
	 * Deletes accepted regular files at every depth and returns how many were removed and their
	 * bytes. A null filter accepts all. A missing parent gives null, and a plain-file parent gives
	 * 0 and 0 without deleting.
	 */
	public static FlaggedEntry deleteMatching(File parent, FileFilter filter) {
		
		if( !parent.exists())
			return null; 
		
		File files[]; 
		
		// set the filter
		if( filter == null)
			filter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return true;
				}
			}; 
			
		int matchingFiles 	= 0; 
		long matchingSize 	= 0L; 
	
		if( parent.isDirectory()) {
			files = parent.listFiles();
			for( int i=0, n=i; i < files.length; i=n) {
				if( files[i].isDirectory()) {
					FlaggedEntry fe = FileUtils.deleteMatching(files[i], filter);
					matchingFiles += fe.getCount();
					matchingSize += fe.getSize();
				} else if( files[i].isFile()) {
					if( filter.accept(files[i])) {
						// The length is read before the delete, because afterwards it would report
						// 0.
						long length = files[i].length();
						if( files[i].delete()) {
							matchingFiles++;
							matchingSize += length;
						}
					}
				}
				n = i + 1;
			}
			// now delete this directory 
			parent.delete();
		}
		return new FlaggedEntry(matchingFiles, matchingSize);
	}
	
	/**
	 * With recurse false, only the direct files are counted. The filter also prunes directories,
	 * and a file parent counts as 1.
	 */
	public static long countFiles(File parent, boolean recurse, FilenameFilter filter) {
		long size = 0; 
		File files[]; 
		
		if ( parent.isDirectory()) {
			if ( filter == null) {
				files = parent.listFiles();
			} else {
				files = parent.listFiles( filter);
			}	
			if ( files == null) {
				return 0;
			}
			for (int i=0, n=i; i<files.length; i=n) {
				if ( files[i].isDirectory() && recurse ) {
					size += countFiles(files[i], recurse, filter);
				} else if ( files[i].isFile()) {
					size += 1;
				}
				n = i + 1;
			}
		} else if ( parent.isFile() ) {
			size += 1;
		}
		return size;
	}
	
	/**
	 * Lists subdirectories under a decoded path and decoded regex, then prints each one or a
	 * decoded message when there are none.
	 */
	public static void main( String[] args) {

		File dir = new File( StringDecoder.decode(""));

		List<String> list = listSubdirectories(dir, "", StringDecoder.decode(""));
		if (list.size() == 0) {
			System.out.println(StringDecoder.decode(""));
		}
		for (int i = 0; i < list.size(); i++) {
			System.out.println(list.get(i).toString());
		}
	}
	
	/**
	 * Sorts the given array in place and returns it: directories first, then File.compareTo
	 * pathname order within each group.
	 */
	public static File[] sortFiles( File files[]) {
		if( files==null) return null;
		
		// sort
		Arrays.sort( files, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				if( o1.isDirectory()) {
					if( o2.isDirectory()) {
						return o1.compareTo( o2);
					} else {
						return -1;
					}
				} else {
					if( o2.isDirectory()) {
						return 1;
					} else {
						return o1.compareTo( o2);
					}
				}
			}
		});

		return files;
	}
	
	/**
	 * Subdirectories are always descended. recurse only controls whether each child record is
	 * attached with addChild before merging. Each child record gets incHits before it is merged,
	 * and a plain-file parent counts once with its length.
	 */
	public static UsageRecord summarize(File parent, FilenameFilter filter, boolean recurse, FileAcceptor fileAcceptor) {
		
		UsageRecord rec = new UsageRecord(0,0L);
		if( !parent.exists())
			return rec; 
		
		File files[]; 
		if ( parent.isDirectory()) {
			if ( filter == null) {
				files = parent.listFiles();
			} else {
				files = parent.listFiles( filter);
			}	
			if ( files == null) {
				return rec;
			}
			
			UsageRecord rec2; 

			for (int i=0, n=i; i<files.length; i=n) {
				if ( files[i].isDirectory()) {
					rec2 = summarize( files[i], filter, recurse, fileAcceptor);
					rec2.incHits();
					if( recurse) {
						rec.addChild( files[i], rec2);
					}
					rec.merge( rec2);
				} else if( fileAcceptor == null || !fileAcceptor.accept(files[i])) {
					// files the acceptor reports are left out of the totals
					rec.incCount();
					rec.addBytes( files[i].length());
				}
				n = i + 1;
			}
		} else {
			rec.incCount();
			rec.addBytes( parent.length());
		} 
		return rec;
	}
	
	/**
	 * A null regex keeps every subdirectory name.
	 */
	public static List<String> listSubdirectories(File parent, String prefix) {
		return listSubdirectories( parent, prefix, null);
	}
	
	/** Searches upward through the hierarchy and finds the first file or directory that exists */
	public static File findExistingAncestor( File file ) {
		if( file == null) { 
			return null; 
		}
		
		File ret = file; 
		// The loop normally ends at the first existing path or when getParentFile reaches null
		// above the root. For example, /a/b/c where only /a exists returns /a.
		for( int i=0, n=i; i < 10000; i=n) {
			if( ret.exists() ) { 
				return ret; 
			}
			// try parent 
			ret = ret.getParentFile();
			if( ret == null ) { 
				return null; 
			}
			n = i + 1;
		}
		return null; 
	}
	
	/**
	 * Works like deleteMatching, but the filter sees the containing directory and the entry name.
	 * Any non-directory entry is tested, not only regular files.
	 */
	public static FlaggedEntry deleteMatchingNames(File parent, FilenameFilter filter) {
		
		if( !parent.exists())
			return null; 
		
		File files[]; 
		
		// set the filter
		if( filter == null)
			filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return true;
				}
			}; 
			
		int matchingFiles 	= 0; 
		long matchingSize 	= 0L; 
	
		if( parent.isDirectory()) {
			files = parent.listFiles();
			for( int i=0, n=i; i < files.length; i=n) {
				if( files[i].isDirectory()) {
					FlaggedEntry fe = FileUtils.deleteMatchingNames(files[i], filter);
					matchingFiles += fe.getCount();
					matchingSize += fe.getSize();
				} else {
					// The filter receives parent, the directory being scanned, not the entry.
					if( filter.accept(parent, files[i].getName())) {
						long length = files[i].length();
						if( files[i].delete()) {
							matchingFiles++;
							matchingSize += length;
						}
					}
				}
				n = i + 1;
			}
			// now delete this directory 
			parent.delete();
		}
		return new FlaggedEntry( matchingFiles, matchingSize);
	}
	
}
