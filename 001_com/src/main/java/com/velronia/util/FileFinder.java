/*
 * Walks a directory tree and prints and deletes each directory whose name equals the pattern,
 * ignoring case. It also deletes one particular file name, but only when the pattern has one
 * particular value. main reads the start directory and pattern from flag-value pairs and otherwise
 * falls back to a system property and a built-in pattern.
 */
package com.velronia.util;

import java.io.File;

import unnamed.StringDecoder;

public class FileFinder {

	private int searchFiles(String targetPattern, File target) {

		File[] files = target.listFiles();
		// listFiles returns null for a non-directory or an unreadable one, which counts as no
		// matches.
		if (files == null) {
			return 0;
		}

		int count = 0;

		for (int i = 0; i < files.length; i++) {

			if (files[i].isDirectory()) {
				// Matching directories are printed and then deleted
				if (files[i].getName().equalsIgnoreCase(targetPattern)) {
					System.out.println((new StringBuilder(StringDecoder.decode(""))).append(files[i].getAbsolutePath()).toString());
										
					count++;
					// A matched directory is removed whole and not searched further, so it adds
					// exactly one to the count.
					deleteRecursive(files[i]);
				} else {
					count += searchFiles(targetPattern, files[i]);
				}
			} else {

				/*
				 * Check if the file name matches 
				 */
				if (files[i].getName().equalsIgnoreCase(StringDecoder.decode("")) && targetPattern.equalsIgnoreCase(StringDecoder.decode(""))) {
					System.out.println((new StringBuilder(StringDecoder.decode(""))).append(files[i].getAbsolutePath()).toString());
					count++;
					
					deleteRecursive(files[i]);
				} 
			}
		}
		return count;
	}

	private boolean deleteRecursive(File tree) {
		
		if (!tree.exists()) {
			return false;
		}
		
		if (tree.isDirectory()) {
			String[] list = tree.list();
			// Children are deleted first because File.delete removes only empty directories; the
			// first failure stops the walk and leaves the remaining entries in place.
			for (int i=0; i<list.length; i++){
				boolean b = deleteRecursive(new File(tree, list[i]));
				if (!b)
					return false;
			}
		}
		return tree.delete();
	}

	public static void main(String args[]) {

		FileFinder tree = new FileFinder();
		String srcDir = (System.getProperty(StringDecoder.decode("")));
		String pattern = StringDecoder.decode("");

		for (int i = 0; i < args.length; i++) {
			if (args[i].equals(StringDecoder.decode("")) && 
					(args.length > i + 1)) {
				srcDir = (args[++i]);
			} else if (args[i].equals(StringDecoder.decode("")) && 
					(args.length > i + 1)) {
				pattern = (args[++i]);
			}
		}

		tree.searchFiles(pattern, srcDir);
	}

	public void searchFiles(String pattern, String dir) {
		searchFiles(pattern, new File(dir));
	}

}
