package com.velronia.wefmanager.render;

import java.io.File;
import java.util.Arrays;

/**
 * Lists a directory as text, one line per entry, each level indented by two spaces, folders
 * followed by a slash.
 */
public class DirectoryTreeFormatter {

	/**
	 * @param directory the folder to list
	 * @param depth how many levels of sub folders to open (0 lists the folder's own entries only)
	 * @return the listing, empty when the folder can't be read
	 */
	public String format(File directory, int depth) {
		StringBuilder sb = new StringBuilder();
		append(sb, directory, depth, "");
		return sb.toString();
	}

	private void append(StringBuilder sb, File directory, int depth, String indent) {
		File[] entries = directory.listFiles();
		if (entries == null) {
			return;
		}
		Arrays.sort(entries);
		for (File entry : entries) {
			sb.append(indent).append(entry.getName());
			if (entry.isDirectory()) {
				sb.append('/').append('\n');
				if (depth > 0) {
					append(sb, entry, depth - 1, indent + "  ");
				}
			} else {
				sb.append('\n');
			}
		}
	}
}
